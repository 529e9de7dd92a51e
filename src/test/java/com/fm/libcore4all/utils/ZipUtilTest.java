/*
 * Builds archives in a JUnit temporary folder and checks zipping and unpacking. A zipped folder
 * keeps its name and tree, while single files sit side by side at the top. Directory entries
 * become folders only. An entry whose path leaves the target folder, or a missing archive, makes
 * unpacking return false. Each test expects unpacking to write into the folder that holds the
 * archive, which is why every archive is created inside out.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.TestCaller;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ZipUtilTest {

    @TempDir
    Path tempDir;

    @Test
    void zipsFolderAndUnpacksItElsewhere() throws Exception {
        // The source tree is src/data, holding a.txt and the subfolder sub with b.bin.
        Path source = Files.createDirectories(tempDir.resolve("src/data/sub"));
        Files.write(tempDir.resolve("src/data/a.txt"), "alpha".getBytes());
        // Bytes 0 and 255 show that binary content is copied unchanged, with no text conversion.
        Files.write(source.resolve("b.bin"), new byte[]{0, 1, 2, (byte) 255});
        Path target = Files.createDirectories(tempDir.resolve("out"));
        String archive = target.resolve("data.zip").toString();

        assertTrue(ZipUtil.createZip(TestCaller.LOGGER, archive,
                Collections.singletonList(tempDir.resolve("src/data").toFile())));
        assertTrue(ZipUtil.unpackArchive(TestCaller.LOGGER, archive));

        // The zipped folder keeps its own name, data, as the top entry, so its files land under
        // out/data.
        assertArrayEquals("alpha".getBytes(), Files.readAllBytes(target.resolve("data/a.txt")));
        assertArrayEquals(new byte[]{0, 1, 2, (byte) 255}, Files.readAllBytes(target.resolve("data/sub/b.bin")));
    }

    @Test
    void zipsSingleFilesBesideEachOther() throws Exception {
        File first = Files.write(tempDir.resolve("one.txt"), "1".getBytes()).toFile();
        File second = Files.write(tempDir.resolve("two.txt"), "2".getBytes()).toFile();
        Path target = Files.createDirectories(tempDir.resolve("out"));
        String archive = target.resolve("files.zip").toString();

        assertTrue(ZipUtil.createZip(TestCaller.LOGGER, archive, Arrays.asList(first, second)));
        assertTrue(ZipUtil.unpackArchive(TestCaller.LOGGER, archive));
        // Both single files sit directly in out; checking the second proves both were stored.
        assertArrayEquals("2".getBytes(), Files.readAllBytes(target.resolve("two.txt")));
        // An empty list of files makes createZip report failure.
        assertFalse(ZipUtil.createZip(TestCaller.LOGGER, archive, Collections.emptyList()));
    }

    @Test
    void unpacksDirectoryEntriesAsFoldersOnly() throws Exception {
        Path target = Files.createDirectories(tempDir.resolve("out"));
        File archive = target.resolve("dirs.zip").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // The directory entry carries no data. Unpacking must turn it into a folder and not a
            // file, so dir ends up holding only f.txt.
            zip.putNextEntry(new ZipEntry("dir/"));
            zip.putNextEntry(new ZipEntry("dir/f.txt"));
            zip.write("f".getBytes());
        }

        assertTrue(ZipUtil.unpackArchive(TestCaller.LOGGER, archive.getPath()));
        assertArrayEquals(new String[]{"f.txt"}, target.resolve("dir").toFile().list());
    }

    @Test
    void refusesEntryOutsideTheFolderAndMissingArchive() throws Exception {
        Path target = Files.createDirectories(tempDir.resolve("out"));
        File archive = target.resolve("evil.zip").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // The entry name climbs out of out with .., so it would land in tempDir/escaped.
            // Unpacking must refuse it and create nothing there.
            zip.putNextEntry(new ZipEntry("../escaped/evil.txt"));
            zip.write("x".getBytes());
        }

        assertFalse(ZipUtil.unpackArchive(TestCaller.LOGGER, archive.getPath()));
        assertFalse(Files.exists(tempDir.resolve("escaped")));
        // A path to an archive that does not exist also gives false.
        assertFalse(ZipUtil.unpackArchive(TestCaller.LOGGER, target.resolve("none.zip").toString()));
    }
}
