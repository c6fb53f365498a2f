// Stand-in for Smaato's AdDimension: the banner sizes, heights in dp.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT(50), MEDIUMRECTANGLE(250);

    final int height;

    AdDimension(int height) {
        this.height = height;
    }
}
