// Rewrites the android.support.v4 ViewPager names in a jar's classes to their androidx names
// (what the Android Gradle plugin's jetifier does), so an old AAR's views take androidx pagers.
// Usage: java -cp asm.jar:asm-commons.jar Jetify.java in.jar out.jar
import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Jetify {
    static final Map<String, String> MAP = Map.of(
            "android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager",
            "android/support/v4/view/ViewPager$OnPageChangeListener", "androidx/viewpager/widget/ViewPager$OnPageChangeListener",
            "android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter");

    public static void main(String[] a) throws IOException {
        Remapper r = new SimpleRemapper(MAP);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassWriter w = new ClassWriter(0);
                    new ClassReader(b).accept(new ClassRemapper(w, r), 0);
                    b = w.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(b);
            }
        }
    }
}
