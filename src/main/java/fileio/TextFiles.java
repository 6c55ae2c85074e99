package fileio;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public final class TextFiles {

    /** Every line of the UTF-8 file, empty ones included. */
    public static ArrayList<String> readLines(File file) throws IOException {
        return new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }
}
