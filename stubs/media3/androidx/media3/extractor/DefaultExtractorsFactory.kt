// Stand-in for Media3's extractor package (no registry here serves androidx.media3): nothing is
// demuxed here, the factory only keeps its MPEG-TS flags.
package androidx.media3.extractor

class DefaultExtractorsFactory {
    var tsExtractorFlags = 0
        private set

    fun setTsExtractorFlags(flags: Int) = apply { tsExtractorFlags = flags }
}
