/*
 * Lists sticker packs that can be downloaded and downloads one when it is tapped. onCreate
 * resolves the storage folder into SantaliUtils.storePath, creates its category and sticker
 * folders, and starts PrefetchGifData. That task's listener fills gifs with the names that have no
 * local category image, or shows an error text on failure. onItemClick takes a list index, shows
 * the downloading overlay and runs DownloadingStickerTask for that pack. Its listener hides the
 * overlay again and, on success, removes the pack from the list.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.fontforu.santali.adapter.DownloadingStickerTask;
import com.drabeto.fontforu.santali.adapter.GIFOnlineAdapter;
import com.drabeto.fontforu.santali.adapter.PrefetchGifData;
import com.drabeto.fontforu.santali.adapter.StickerModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StickerDownloadActivity extends Activity {
    ArrayList<StickerModel> gifs = new ArrayList<>();
    GIFOnlineAdapter gifAdapter = null;
    View vDownloading;
    ListView gvGif;
    TextView tvLoading;
    /**
     * The latest created instance is exposed statically; each onCreate overwrites it, and its
     * onDestroy clears it.
     */
    public static StickerDownloadActivity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sticker_download);
        act = this;

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gvGif = (ListView) findViewById(R.id.stickerList);

        vDownloading = findViewById(R.id.flDownloading);
        tvLoading = (TextView) findViewById(R.id.tvLoading);

        // The "storePath" preference overrides the default folder under external storage. The
        // result goes into a static field that StickerStoreTask also reads.
        SantaliUtils.storePath = PreferenceManager.getDefaultSharedPreferences(this).getString("storePath", Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/.stickerData");
        File dir = new File(SantaliUtils.storePath + "/category");
        if (!dir.exists())
            dir.mkdirs();
        new File(SantaliUtils.storePath + "/sticker").mkdirs();
        // Local category files are listed once, here, before the online list arrives. Files added
        // later are not seen by the listener.
        final String[] offlineFiles = dir.list();
        // The adapter wraps gifs, which starts empty. The listener fills it later and calls
        // notifyDataSetChanged.
        gifAdapter = new GIFOnlineAdapter(getApplicationContext(), gifs, 0);
        gvGif.setAdapter(gifAdapter);
        new PrefetchGifData(getApplicationContext(), getPackageName(), new PrefetchGifData.GifListListener() {
            @Override
            public void onlistLoaded(String[] names, String[] counts) {
                ArrayList<String> listOffline = new ArrayList<>(Arrays.asList(offlineFiles));
                int counter = 0;
                for (String name : names) {
                    // A name is skipped when "<name>.png" exists locally. counter advances for
                    // every name so counts stays aligned. Example: names [a, b] with a.png
                    // present adds only b with counts[1].
                    if (!listOffline.contains(name + ".png")) {
                        // Type 2 marks an entry that still has to be downloaded; onItemClick
                        // starts a download only for that type.
                        gifs.add(new StickerModel(name, false, 2, counts[counter]));
                    }
                    counter++;
                }
                gifAdapter.notifyDataSetChanged();
                tvLoading.setVisibility(View.GONE);
            }

            @Override
            public void onConnectionError() {
                tvLoading.setVisibility(View.VISIBLE);
                tvLoading.setText("Connection error...");
                gvGif.setVisibility(View.GONE);
            }
        }).execute();
    }

    public void onItemClick(int counter) {
        Toast.makeText(getApplicationContext(), "click" + counter, Toast.LENGTH_LONG).show();
        final StickerModel model = gifs.get(counter);
        // Selecting the model and refreshing the adapter before the download lets the list show
        // the pack as in progress.
        if (model.type == 2) {
            vDownloading.setVisibility(View.VISIBLE);
            model.isSelected = true;
            gifAdapter.notifyDataSetChanged();
            downloadStickerBunch(counter);
        } else {
            Toast.makeText(getApplicationContext(), "use gif from your keyboard", Toast.LENGTH_LONG).show();
        }
    }

    public void downloadStickerBunch(final int position) {
        final StickerModel model = gifs.get(position);
        new DownloadingStickerTask(getApplicationContext(), model.path, new DownloadingStickerTask.DownloadStickerListener() {
            @Override
            public void onErrorDownloading() {
                vDownloading.setVisibility(View.GONE);
                model.isSelected = false;
                gifAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDownloadCompleted() {
                vDownloading.setVisibility(View.GONE);
                model.isSelected = false;
                model.isAvailable = true;
                model.type = 1;
                // The pack is removed by the index captured when its download began, since its
                // files are now local.
                gifs.remove(position);
                gifAdapter.notifyDataSetChanged();
            }
        }).execute();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the downloading overlay is shown. btnBack goes through this same
        // check.
        if (vDownloading.getVisibility() != View.VISIBLE)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The check keeps an older instance from clearing the reference that a newer instance has
        // already set.
        if (act == this)
            act = null;
        super.onDestroy();
    }
}
