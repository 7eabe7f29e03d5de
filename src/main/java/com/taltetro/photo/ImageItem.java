package com.taltetro.photo;

/**
 * One picture of an ImageBucket.
 */
public class ImageItem {
}
