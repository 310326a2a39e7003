// Stand-in for Minecraft's packet buffer: the bytes of one payload, read or written as data.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class class_9129 {
    private final DataInputStream in;
    private final DataOutputStream out;

    public class_9129(byte[] bytes) {
        this.in = new DataInputStream(new ByteArrayInputStream(bytes));
        this.out = null;
    }

    public class_9129(ByteArrayOutputStream bytes) {
        this.in = null;
        this.out = new DataOutputStream(bytes);
    }

    public String readString() {
        try {
            return in.readUTF();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes Java's modified UTF-8 with a two-byte length, not the game's varint-prefixed strings.
     */
    public void writeString(String string) {
        try {
            out.writeUTF(string);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
