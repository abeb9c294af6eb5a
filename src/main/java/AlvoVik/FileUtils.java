package AlvoVik;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The IB Key module's files, by name, in one directory of the app's private storage.
 */
public class FileUtils {
    private final File m_dir;

    public FileUtils(File dir) {
        m_dir = dir;
    }

    public void writeFile(String name, byte[] data) throws IOException {
        Files.write(new File(m_dir, name).toPath(), data);
    }

    public byte[] readFile(String name) throws IOException {
        return Files.readAllBytes(new File(m_dir, name).toPath());
    }

    /** True when the file was there and is deleted. */
    public boolean deleteFile(String name) {
        return new File(m_dir, name).delete();
    }
}
