package app.patch.engine.core;

import java.io.File;

/**
 * The four files of one run: deflate tasks read entries of deflateSource into deflateTarget,
 * inflate tasks read entries of inflateSource into inflateTarget.
 */
public record PatchFiles(File deflateSource, File deflateTarget, File inflateSource, File inflateTarget) {
}
