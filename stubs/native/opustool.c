/* Stand-in for opuslib's native "opustool" library, which is not served: an empty shared library
 * that ReLinker loads. The encoding itself is done in Java (stubs/java/top/oply/opuslib). */
