/*
 * Moves a file to a new path, replacing any file already there, and reports the outcome as a
 * boolean rather than throwing; each outcome is also printed to standard output.
 */
package com.novell.nam.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FilesUtil {
    public static boolean rename(String from, String to) {
        boolean result = true;
        File sourceFile = null;
        try {
            sourceFile = new File(from);

            // A missing source returns false and leaves the target path untouched.
            if (sourceFile.exists()) {
                System.out.println("Source File " + sourceFile + " exists");
                Path target = FileSystems.getDefault().getPath(to);
                // REPLACE_EXISTING overwrites an existing target instead of failing with
                // FileAlreadyExistsException; a target that is a non-empty directory still raises
                // an IOException, which is caught below.
                Files.move(sourceFile.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
                result = true;
            }
            else {
                result = false;
                System.out.println("Source File in " + sourceFile.getPath() + " does not exist");
            }
        } catch (InvalidPathException e1) {
            result = false;
            System.out.println("Error during moving (renaming) file " + sourceFile.getPath() + " Exception :"
                    + e1.getMessage());
        } catch (IOException ioe) {
            result = false;
            System.out.println("Error during moving (renaming) file " + sourceFile.getPath() + " Exception :"
                    + ioe.getMessage());
        } catch (Exception e2) {
            result = false;
            System.out.println("Error during moving (renaming) file " + sourceFile.getPath() + " Exception :"
                    + e2.getMessage());
        }

        return result;
    }
}
