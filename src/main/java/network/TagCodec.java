package network;

import com.veltenia.cxml.Schema;

public final class TagCodec {
    public static final Schema instance = MessageTypes.registry;
}
