package com.norroro.engine.combean;

/**
 * Image handed to recogProcess: format (a RecogImageType), data (null = the live camera frame) and
 * its size.
 */
public class RecogMatBean {
    public int format;
    public byte[] data;
    public int dataSize;
}
