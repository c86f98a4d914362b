package com.jaltario.service;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Photos live in the old photo folder <game directory>/jaltario/photos; the camera's screenshots
 * land in its screenshots/ folder.
 */
public final class PhotoGalleryService {
    private PhotoGalleryService() {
    }

    public static File photoRoot(File gameDirectory) {
        return new File(gameDirectory, "jaltario/photos");
    }

    /**
     * PNG files of the photo folder and its screenshots/ folder, newest first.
     */
    public static List<File> listPhotoFiles(File gameDirectory) {
        File root = photoRoot(gameDirectory);
        List<File> photos = new ArrayList<>();
        for (File folder : new File[] {root, new File(root, "screenshots")}) {
            File[] files = folder.listFiles(file -> file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".png"));
            if (files != null) {
                photos.addAll(List.of(files));
            }
        }
        photos.sort(Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName, Comparator.reverseOrder()));
        return photos;
    }

    /**
     * One line per photo, in the order of listPhotoFiles: its name and when it was taken.
     */
    public static List<String> listPhotos(File gameDirectory) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT);
        return listPhotoFiles(gameDirectory).stream()
                .map(file -> file.getName() + " - " + format.format(new Date(file.lastModified())))
                .toList();
    }
}
