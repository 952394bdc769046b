/*
 * Holds a path string and offers chainable edits that rewrite it in place, plus static helpers
 * that test for a root path and split a path into elements. AbstractServer uses the helpers to
 * read message targets, and the file utilities use the edits to name drives and remote paths.
 */
package com.mibevia.utils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

public class FilePath {

    String path;
    String find;
    String replace;
    public String dot = "\\.";
    public String allSeps = "/|\\\\";

    public FilePath(String path) {
        this.path = path;
    }

    public FilePath(String path, String find, String replace) {
        this.path = path;
        this.find = find;
        this.replace = replace;
    }

    public FilePath replaceAllSep() {
        // quoteReplacement keeps the backslash of a Windows separator from being read as an escape
        // in the replacement.
        path = path.replaceAll(allSeps, Matcher.quoteReplacement(File.separator));
        return this;
    }

    public FilePath removeSep() {
        path = path.replace(File.separator, "");
        return this;
    }

    public FilePath removeDot() {
        path = path.replaceAll(dot, "");
        return this;
    }

    public FilePath removeColon() {
        path = path.replaceAll(":", "");
        return this;
    }

    /**
     * True only on backslash platforms, for drive roots such as "C:\".
     */
    public boolean isDrivePath() {
        if (File.separator.equals("\\"))
            return this.path.matches("([a-zA-Z]:)+\\\\");
        else
            return false;
    }

    /**
     * The path is trimmed first, so a blank string, "/" and "\" all count as root.
     */
    public static boolean isRootPath(String path) {
        if (path.trim().equals("\\") || path.trim().equals("/") || path.trim().equals(""))
            return true;
        else
            return false;
    }

    /**
     * Every separator is first made the platform's, so the path is split on backslashes on
     * Windows and on slashes elsewhere. The returned list is fixed-size.
     */
    public static List<String> getPathArray(String path) {
        // A leading separator gives an empty first element ("/a/b" gives "", "a", "b"), and split
        // drops trailing empty ones, so "a/" gives just "a".
        String nativepath = new FilePath(new FilePath(path).replaceAllSep().toString()).toString();
        List<String> nativePathArray = new ArrayList<String>();
        if (nativepath.contains("\\"))
            nativePathArray = Arrays.asList(nativepath.split("\\\\"));
        else if (nativepath.contains("/"))
            nativePathArray = Arrays.asList(nativepath.split("/"));
        else
            nativePathArray = Arrays.asList(nativepath);
        return nativePathArray;
    }

    @Override
    public String toString() {
        return this.path;
    }

}
