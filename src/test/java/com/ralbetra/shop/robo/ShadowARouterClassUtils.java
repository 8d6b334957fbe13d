/*
 * Replaces ARouter's ClassUtils lookup under Robolectric: the names of the classes that sit
 * directly in a package are gathered from every class-path entry, folders and jar files alike,
 * instead of from dex files. A folder is listed at the package's path, and a jar's entries are
 * scanned for the same prefix. The set drops names that are found in more than one entry.
 */
package com.ralbetra.shop.robo;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The host's part for ARouter: on a device it finds its generated route classes in the dex files; here they are
 * on the JVM class path, so they are listed from its folders and jars.
 */
@Implements(className = "com.alibaba.android.arouter.utils.ClassUtils", isInAndroidSdk = false)
public class ShadowARouterClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> names = new HashSet<>();
        // For example, com.a.b becomes com/a/b/, the form used both as a folder path and as a jar
        // entry prefix.
        String prefix = packageName.replace('.', '/') + "/";
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry);
            if (file.isDirectory()) {
                File dir = new File(file, prefix);
                String[] children = dir.list();
                // list() gives null when this entry has no folder for the package.
                if (children == null) continue;
                for (String child : children) {
                    if (child.endsWith(".class")) {
                        names.add(packageName + "." + child.substring(0, child.length() - ".class".length()));
                    }
                }
            } else if (file.getName().endsWith(".jar") && file.isFile()) {
                // try-with-resources closes each jar even when reading it throws; an IOException
                // reaches the caller.
                try (JarFile jar = new JarFile(file)) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        // The slash check keeps direct members only: com/a/b/C.class passes,
                        // com/a/b/sub/D.class does not, just as the folder branch lists only
                        // direct children.
                        if (name.startsWith(prefix) && name.endsWith(".class") && name.indexOf('/', prefix.length()) < 0) {
                            names.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                        }
                    }
                }
            }
        }
        return names;
    }
}
