/*
 * Converts behaviour records and blocks to and from bytes with java.io data streams. A Behavior is
 * written as its name, its time, a parameter count and then the key/value pairs. A BehaviorBlock
 * is written as muid, package name and behaviour count, then each behaviour in that same form
 * through the shared write and read. The behaviours therefore sit inline with no length prefix
 * between them, and reading must follow the write order field by field. BlockBuilder collects the
 * fields, and build fixes them into a block.
 */
package com.melrovik.fcmbehavior;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The behaviour records and the blocks they are uploaded in, with their byte form: strings as
 * modified UTF-8, numbers big-endian (java.io.DataOutput).
 */
public final class Behaviors {

    /**
     * One recorded event: its name, the time it happened and its parameters.
     */
    public static final class Behavior {

        private final String name;
        private final long time;
        private final Map<String, String> params;

        public Behavior(String name, long time, Map<String, String> params) {
            this.name = name;
            this.time = time;
            // The map is copied into a LinkedHashMap, so later changes to the caller's map don't
            // reach this record, and parameters keep insertion order when written. A null map
            // becomes an empty one, so write never meets a null map.
            this.params = params == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(params);
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                write(new DataOutputStream(bytes));
            } catch (IOException e) {
                // writeUTF throws UTFDataFormatException, an IOException, for a string over 65535
                // encoded bytes. That case surfaces here as an unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        /**
         * DataInputStream throws EOFException when data ends before every field is read. Bytes
         * left after the last parameter are ignored.
         */
        public static Behavior parseFrom(byte[] data) throws IOException {
            return read(new DataInputStream(new ByteArrayInputStream(data)));
        }

        private void write(DataOutputStream out) throws IOException {
            out.writeUTF(name);
            out.writeLong(time);
            out.writeInt(params.size());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.writeUTF(entry.getKey());
                // A null value is written as an empty string, so {"page": null} reads back as
                // {"page": ""}.
                out.writeUTF(entry.getValue() == null ? "" : entry.getValue());
            }
        }

        private static Behavior read(DataInputStream in) throws IOException {
            String name = in.readUTF();
            long time = in.readLong();
            // The count is used as read, so a negative count reads no pairs.
            int count = in.readInt();
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < count; i++) {
                // Java evaluates arguments left to right, so the key is read before the value,
                // matching write. A repeated key keeps its last value.
                params.put(in.readUTF(), in.readUTF());
            }
            return new Behavior(name, time, params);
        }
    }

    /**
     * The behaviours of one user and app, sent as one part of an upload.
     */
    public static final class BehaviorBlock {

        private final String muid;
        private final String packageName;
        private final List<Behavior> behaviors;

        private BehaviorBlock(String muid, String packageName, List<Behavior> behaviors) {
            this.muid = muid;
            this.packageName = packageName;
            this.behaviors = behaviors;
        }

        public static BlockBuilder newBuilder() {
            return new BlockBuilder();
        }

        /**
         * Each behaviour is laid out exactly as Behavior.write lays it out. A block with two
         * behaviours reads back only because each one is parsed in full before the next begins.
         */
        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(muid);
                out.writeUTF(packageName);
                out.writeInt(behaviors.size());
                for (Behavior behavior : behaviors) {
                    behavior.write(out);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        /**
         * Behavior.read works on this same stream, so each behaviour starts right where the
         * previous one ended.
         */
        public static BehaviorBlock parseFrom(byte[] data) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String muid = in.readUTF();
            String packageName = in.readUTF();
            int count = in.readInt();
            List<Behavior> behaviors = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                behaviors.add(Behavior.read(in));
            }
            return new BehaviorBlock(muid, packageName, behaviors);
        }

        public static final class BlockBuilder {

            /**
             * These default to empty strings because writeUTF cannot write null. Passing null to a
             * setter would still make toByteArray fail.
             */
            private String muid = "";
            private String packageName = "";
            private final List<Behavior> behaviors = new ArrayList<>();

            public BlockBuilder setMuid(String muid) {
                this.muid = muid;
                return this;
            }

            public BlockBuilder setPackageName(String packageName) {
                this.packageName = packageName;
                return this;
            }

            public BlockBuilder addBehavior(Behavior behavior) {
                behaviors.add(behavior);
                return this;
            }

            public BehaviorBlock build() {
                // The list is copied, so adding to the builder after build leaves the built block
                // unchanged.
                return new BehaviorBlock(muid, packageName, new ArrayList<>(behaviors));
            }
        }
    }
}
