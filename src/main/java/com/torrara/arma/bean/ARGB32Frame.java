/*
 * Holds one frame's pixel bytes with its width and height; the constructor copies the buffer, so
 * callers may reuse theirs.
 */
package com.torrara.arma.bean;

public class ARGB32Frame {
	
	public byte[] buffer;
	
    public int width;
    
    public int height;
    
    public ARGB32Frame(byte[] buffer, int width, int height) {
    	this.buffer = buffer.clone();
    	this.width = width;
    	this.height = height;
    }

}
