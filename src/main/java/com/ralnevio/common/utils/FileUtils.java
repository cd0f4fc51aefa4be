package com.ralnevio.common.utils;

import com.ralnevio.common.log.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FileUtils {

    /**
     * The whole file's bytes, or null when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        try {
            // Reads the whole file into memory, so it must fit in one array.
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
    }
}
