/*
 * File filter that accepts a file only when UiHelper.parseFileType, given the file's name, returns
 * "ad" in any letter case; every other file is rejected.
 */
package com.weltevex.adpush;

import java.io.File;
import java.io.FileFilter;

final class AdFileFilter implements FileFilter {

    @Override
    public final boolean accept(final File file) {
        String ext = UiHelper.parseFileType(file.getName());
        // only include files with *.ad extension
        boolean accepted = false;

        if (ext.equalsIgnoreCase("ad")) {
            accepted = true;
        }
        
        return accepted;
    }

}
