package com.veltenia.net;

public interface CommunicationListener extends ResponseListener {
}
