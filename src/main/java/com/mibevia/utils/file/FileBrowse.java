/*
 * Builds a sorted listing of one directory as NamedResource entries. The constructor does all the
 * work: directories come first and then files, each group sorted by File's natural ordering.
 * getFiles returns the same list the constructor filled.
 */
package com.mibevia.utils.file;

import com.mibevia.enums.ResourceType;
import com.mibevia.resource.NamedResource;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang3.SystemUtils;

public class FileBrowse {

    public List<NamedResource> resources = new ArrayList<NamedResource>();

    /**
     * On Windows an empty path lists the drive roots instead of a directory; on other platforms an
     * empty path is used as given.
     */
    public FileBrowse(int transferType, String path) {
        File dir;
        File[] dirArry;
        File[] fileArry;
        if (path.equals("") && SystemUtils.IS_OS_WINDOWS) {
            FileSystemView.getFileSystemView();
            dirArry = File.listRoots();
            if (dirArry != null && dirArry.length > 0)
                Arrays.sort(dirArry);
            fileArry = new File[0];
        } else {
            dir = new File(path);
            // listFiles gives null when the path is not a directory or cannot be read, and the
            // null checks below then leave the list empty.
            dirArry = dir.listFiles(dirFilter);
            if (dirArry != null && dirArry.length > 0)
                Arrays.sort(dirArry);
            fileArry = dir.listFiles(fileFilter);
            if (fileArry != null && fileArry.length > 0)
                Arrays.sort(fileArry);
        }

        if (dirArry != null)
            for (File afile : dirArry) {
                // Drive roots become DRIVE entries of size 0 with the colon and separator
                // stripped, so "C:\" becomes "C"; these entries get no transfer type.
                if (new FilePath(afile.toString()).isDrivePath()) {
                    NamedResource tempRec = new NamedResource(new FilePath(afile.toString()).removeColon().removeSep().toString(),
                            ResourceType.DRIVE, 0L);
                    resources.add(tempRec);
                } else {
                    NamedResource tempRec = new NamedResource(afile);
                    tempRec.setTransferType(transferType);
                    resources.add(tempRec);
                }
            }
        if (fileArry != null)
            for (File afile : fileArry) {
                NamedResource tempRec = new NamedResource(afile);
                tempRec.setTransferType(transferType);
                resources.add(tempRec);
            }
    }

    FileFilter dirFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    };
    FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isFile();
        }
    };

    public List<NamedResource> getFiles() {
        return resources;
    }

}
