package net.vallara.ads.adadapter.DfpNativeAdapter;

/** The kind of a DFP native ad: a content ad or an app-install ad. */
enum AdType {
    CONTENT, APP
}
