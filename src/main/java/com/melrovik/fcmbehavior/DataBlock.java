package com.melrovik.fcmbehavior;

/**
 * A stored block with its hash and the hash of the block stored before it.
 */
public class DataBlock {

    private final String prevHash;
    private final Behaviors.BehaviorBlock block;
    private final String hash;

    public DataBlock(String prevHash, Behaviors.BehaviorBlock block, String hash) {
        this.prevHash = prevHash;
        this.block = block;
        this.hash = hash;
    }

    public String getPrevHash() {
        return prevHash;
    }

    public Behaviors.BehaviorBlock getBlock() {
        return block;
    }

    public String getHash() {
        return hash;
    }
}
