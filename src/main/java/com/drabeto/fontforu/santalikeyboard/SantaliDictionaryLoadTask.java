/*
 * Fills the shared word lists used for suggestions, off the main thread, with the ID choosing the
 * language. ID 0 loads the "hindidictionary.txt" asset into SuggestionWords; ID 1 loads
 * "englishdictionary.txt" plus contact names and user-dictionary words into
 * SuggestionEnglishWords. onPreExecute runs on the UI thread and swaps the target list for a new
 * empty one, doInBackground fills it, and onPostExecute removes duplicates and sets
 * dictionaryisLoad. Any other ID is treated as English by the pre and post steps, but
 * doInBackground loads nothing for it. Every exception is swallowed, and the result is always
 * "load".
 */
package com.drabeto.fontforu.santalikeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.UserDictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SantaliDictionaryLoadTask extends AsyncTask<String, String, String>
{
	private String resp="load";
	Context mContext;
	int ID=0;
	 /**
	  * val is the language ID: 0 selects the Hindi list and any other value selects the English
	  * list.
	  */
	 public SantaliDictionaryLoadTask(Context mcontext,int val) {
			mContext=mcontext;
			ID=val;
			
	 }
	@SuppressLint("NewApi")
	@Override
    protected String doInBackground(String... params) 
    	
     {
		try {
		switch(ID)
		{
		case 0:
			AddDictionaryWord("hindidictionary.txt");
			
			break;
		case 1:
			AddDictionaryWord("englishdictionary.txt");
			getMobileData();
			break;
		}
		} 
    		catch (Exception e)
    	{
    		
    	}
		// The same string is returned on success and on failure, so onPostExecute cannot tell
		// whether loading worked.
		return resp;
     }
	
	@Override
	protected void onProgressUpdate(String... values) 
	{
	
	}
	@Override
    protected void onPostExecute(String result) 
    {
		// mark dictionary as loaded and remove duplicate words
		try
		{
			// Dedup goes through a HashSet, so the list comes back without duplicates but in no
			// defined order.
			if(ID==0)
			{
				SantaliUtils.dictionaryisLoad=true;
				Set set = new HashSet();
				set.addAll(SantaliUtils.SuggestionWords);
				SantaliUtils.SuggestionWords.clear();
				SantaliUtils.SuggestionWords.addAll(set);	
			}
			else
			{
				SantaliUtils.dictionaryisLoad=true;
				Set set = new HashSet();
				set.addAll(SantaliUtils.SuggestionEnglishWords);
				SantaliUtils.SuggestionEnglishWords.clear();
				SantaliUtils.SuggestionEnglishWords.addAll(set);
			
				
			}
		}catch (Exception e) {}
		
    }
	
		@Override
    protected void onPreExecute() 
    {
			if(ID==0)
			{
				// Replacing the list object means holders of the old reference keep the old,
				// now-cleared list.
				SantaliUtils.SuggestionWords.clear();
				SantaliUtils.SuggestionWords=null;
				SantaliUtils.SuggestionWords=new ArrayList<String>();
			}else
			{
				SantaliUtils.SuggestionEnglishWords.clear();
				SantaliUtils.SuggestionEnglishWords=null;
				SantaliUtils.SuggestionEnglishWords=new ArrayList<String>();
			}
    }
		
		/***
		 * Adds contact names and user dictionary words to the English suggestions
		 */
		@SuppressLint("InlinedApi")
		public void getMobileData()
		{
		  	
				try
				{
					Cursor cursor = mContext.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI,
							null,
							null,
							null,
							 null);
					    // Each display name is split on single spaces; a name "A B" adds "A" and
					    // "B", and a double space adds an empty string. Names already present are
					    // skipped, and null names are ignored.
					    if(cursor.getCount()>0)
					    {
					    	while (cursor.moveToNext()) 
					    	{
								String name = cursor.getString(cursor
					                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
								if (name == null)
									continue;
					
					                              

					            if (name.contains(" ")) 
					            {
					                String[] multiwords = name.split(" ");
					
						                for (int i = 0; i < multiwords.length; i++) 
						                {
						                	if(!SantaliUtils.SuggestionEnglishWords.contains(multiwords[i]))
						                		SantaliUtils.SuggestionEnglishWords.add(multiwords[i]);
						                      
						                }
					            }
					            else 
					            if(!SantaliUtils.SuggestionEnglishWords.contains(name))
					                            	SantaliUtils.SuggestionEnglishWords.add(name);
			            	}
   			      } 
					    // Any exception, such as a SecurityException when contacts access is not
					    // granted, skips the rest of the contacts step, and the user dictionary is
					    // still read afterwards.
					    cursor.close();
				}
				 catch(Exception e)
				{
				}

					try
					{
						Uri uri = UserDictionary.Words.CONTENT_URI;
						Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
						while(cursor.moveToNext()) 
						{
							String word = cursor.getString(cursor
			                    .getColumnIndex(UserDictionary.Words.WORD));
			
			
			            // User-dictionary phrases are split the same way as contact names, and
			            // each new piece is added once.
			            if (word.contains(" ")) 
			            {
			                String[] multiwords = word.split(" ");
			
			                for (int i = 0; i < multiwords.length; i++) 
			                {
			                	if(!SantaliUtils.SuggestionEnglishWords.contains(multiwords[i]))
			                		SantaliUtils.SuggestionEnglishWords.add(multiwords[i]);
			                }
			            }
			            else 
			            {
			            	if(!SantaliUtils.SuggestionEnglishWords.contains(word))
                            	SantaliUtils.SuggestionEnglishWords.add(word);
			            
			            }
						}
						cursor.close();
					}
				 catch(Exception e)
				{
				}	
		 }
		public void AddDictionaryWord(String filename) 
		{
			InputStream stream;
			try 
			{
				stream = mContext.getAssets().open(filename);
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(stream));
				String line;
				// Each line becomes one word as-is, without trimming, and lines are added with no
				// duplicate check until onPostExecute.
				while ((line = bufferedReader.readLine()) != null) 
				{
					if(ID==0)
					{
						SantaliUtils.SuggestionWords.add(line);
					}
					else
					{
						SantaliUtils.SuggestionEnglishWords.add(line);
					}
	
				}
				bufferedReader.close();
				// A missing or unreadable asset leaves the list with whatever lines were read
				// before the error.
				return;
			} catch (IOException e) {
			}
		}


}
