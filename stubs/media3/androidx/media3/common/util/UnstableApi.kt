// Stand-in for Media3 (no registry here serves androidx.media3): the marker of its unstable API.
package androidx.media3.common.util

annotation class UnstableApi
