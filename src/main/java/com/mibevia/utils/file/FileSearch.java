/*
 * Searches a share's directory tree for files and directories whose names contain a pattern,
 * ignoring case, and collects them as download entries. The constructor stores the query.
 * runSearch lowercases the pattern and starts search at depth 0, and search recurses into
 * subdirectories while the depth limit allows, appending to resources, which getFiles returns.
 * Results are never cleared, so a second runSearch adds to the first.
 */
package com.mibevia.utils.file;

import com.mibevia.enums.TransferType;
import com.mibevia.resource.BaseResource;
import com.mibevia.resource.NamedResource;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileSearch {

    String path;
    String pattern;
    int max_depth = 0;
    BaseResource shareRec;

    public List<NamedResource> resources = new ArrayList<NamedResource>();

    public FileSearch(String path, String pattern, int max_depth, BaseResource shareRec) {
        this.path = path;
        this.pattern = pattern;
        this.max_depth = max_depth;
        this.shareRec = shareRec;
    }

    public void runSearch() {
        search(this.path, this.pattern.toLowerCase(), this.max_depth, 0, this.shareRec);
    }

    /**
     * The pattern must already be lowercase. With max_depth 2, the start directory and its direct
     * subdirectories are scanned and nothing deeper; with max_depth 0 or 1, only the start
     * directory is scanned.
     */
    public void search(String curpath, String pattern, int max_depth, int cur_depth, BaseResource selRec) {

        if (curpath.length() > 0) {
            File dir;
            File[] dirArry;
            File[] fileArry;
            dir = new File(curpath);
            dirArry = dir.listFiles(dirFilter);
            fileArry = dir.listFiles(fileFilter);

            if (dirArry != null)
                for (File afile : dirArry) {
                    // Drive roots are neither matched nor descended into.
                    if (!new FilePath(afile.toString()).isDrivePath()) {
                        if (afile.getName().toLowerCase().contains(pattern)) {
                            NamedResource tempRec = new NamedResource(afile);
                            // The remote path is the containing directory with the share location
                            // swapped for the share name. For example, "/srv/music/rock" in share
                            // "music" at "/srv/music" becomes "music/rock".
                            tempRec.setRemotePath(new FilePath(curpath).replaceAllSep().toString().replace(selRec.getLocation(),
                                    selRec.getName()));
                            tempRec.setTransferType(TransferType.DOWNLOAD);
                            resources.add(tempRec);
                        }
                        // A matching directory is still searched.
                        if (cur_depth + 1 < max_depth)
                            search(curpath + File.separator + afile.getName(), pattern, max_depth, cur_depth + 1, selRec);
                    }
                }

            if (fileArry != null)
                for (File afile : fileArry) {
                    if (afile.getName().toLowerCase().contains(pattern)) {
                        NamedResource tempRec = new NamedResource(afile);
                        tempRec.setRemotePath(new FilePath(curpath).replaceAllSep().toString().replace(selRec.getLocation(),
                                selRec.getName()));
                        tempRec.setTransferType(TransferType.DOWNLOAD);
                        resources.add(tempRec);
                    }
                }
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
