// Stand-in for Universal Image Loader (grouped variant), written for this project.
package com.nostra13.universalimageloader.cache.disc.naming;

/**
 * Names a cached image file by the hash code of its uri.
 */
public class HashCodeFileNameGenerator {

    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
