package com.veltenia.net;

/**
 * Interface for communication objects that should only allow 1 instance of 
 * their type to be queued.
 *
 */
public interface Replaceable {}
