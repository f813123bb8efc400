package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;

import java.io.File;

/**
 * Folders of the app's local resources under the files dir: images, notebook covers, templates,
 * themes (installed and their downloaded zips) and the favorite (collection) templates.
 */
public class ResourceManager {
    private static final String ROOT = new File(CommUtils.getContext().getFilesDir(), "resource").getAbsolutePath();

    public static final String IMAGE_PATH = ROOT + File.separator + "img";
    public static final String NOTEBOOK_COVER_PATH = ROOT + File.separator + "notebook";
    public static final String TEMPLATE_PATH = ROOT + File.separator + "template";
    public static final String THEME_PATH = ROOT + File.separator + "theme";
    public static final String THEME_ZIP_PATH = ROOT + File.separator + "theme_zip";
    public static final String COLLECTION_TEMPLATE_PATH = ROOT + File.separator + "collection_template";
}
