/*
 * Runs the library from a main method: builds a temporary tree with one text file, zips its notes
 * folder into an archive placed in a separate folder, and unpacks the archive there. It logs both
 * results with the copy's content, then lists that folder recursively through the command helper
 * and prints the exit code and captured output.
 */
import com.fm.libcore4all.core.AppLoggerSystemOut;
import com.fm.libcore4all.core.LinuxCmdResult;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.LinuxCommandHelper;
import com.fm.libcore4all.utils.ZipUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

/**
 * Uses libcore4all as a caller would: logs to standard output, zips a folder and unpacks the
 * archive in another folder, then runs a command and prints its output.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        IAppLogger logger = new AppLoggerSystemOut();

        // All paths hang off this new temporary directory, so runs never collide; nothing here
        // deletes it.
        Path work = Files.createTempDirectory("libcore4all-example");
        Path notes = Files.createDirectories(work.resolve("notes/2026"));
        Files.write(notes.resolve("todo.txt"), "write the example\n".getBytes());

        Path unpacked = Files.createDirectories(work.resolve("unpacked"));
        String archive = unpacked.resolve("notes.zip").toString();
        boolean zipped = ZipUtil.createZip(logger, archive, Collections.singletonList(work.resolve("notes").toFile()));
        boolean unzipped = ZipUtil.unpackArchive(logger, archive);
        // The copy is expected under unpacked/notes because only the notes folder was zipped;
        // readAllBytes throws if it is missing.
        File copy = unpacked.resolve("notes/2026/todo.txt").toFile();
        logger.info("Example", "zipped = " + zipped + ", unpacked = " + unzipped
                + ", copy: " + copy + " holds " + new String(Files.readAllBytes(copy.toPath())).trim());

        LinuxCmdResult result = LinuxCommandHelper.executeLinuxCommandAsSafe(
                logger, Arrays.asList("ls", "-R", unpacked.toString()), null);
        System.out.println("exit code " + result.getExitCode() + ", output:");
        System.out.print(result.getInputStreamOutputBuffer());
    }
}
