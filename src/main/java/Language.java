import java.io.DataInputStream;
import java.io.InputStream;

public final class Language
{
    public static String[] languageFiles;
    public static String[] strings;
    public static int languageIndex;
    public static String[] languageNames;
    public static Language instance;
    public static String textEntry191;
    public static String textEntry189;
    public static String textEntry190;
    public static String textEntry192;
    public static String textEntry180;
    public static String textEntry183;
    public static String textEntry184;
    public static String textEntry185;
    public static String textEntry186;
    public static String textEntry181;
    public static String textEntry182;
    
    /**
     * Localized strings begin at index 201 in the table.
     */
    public static final String getLocalized(final int index) {
        return Language.strings[201 + index];
    }
    
    public Language() {
        Language.instance = this;
    }
    
    static {
        Language.languageNames = new String[] { "English", "Francaise", "Italian", "Spanish", "German" };
        // This list has Czech second, which languageNames lacks, so the two are not indexed alike.
        Language.languageFiles = new String[] { "lang/English_utf.txt", "lang/Czech_utf.txt", "lang/French_utf.txt", "lang/Italian_utf.txt", "lang/Spanish_utf.txt", "lang/German_utf.txt" };
        Language.strings = new String[236];
        Language.languageIndex = 0;
    }
    
    public final void loadLanguage(int index) {
        if (index >= Language.languageFiles.length) {
            index = 0;
        }
        final String path = Language.languageFiles[index];
        Language.languageIndex = index;
        try {
            final InputStream stream = this.getClass().getResourceAsStream(path);
            final DataInputStream dataInputStream = new DataInputStream(stream);
            // A language file must hold exactly 236 UTF strings in order.
            for (int i = 0; i < 236; ++i) {
                Language.strings[i] = dataInputStream.readUTF();
            }
            stream.close();
            Language.textEntry180 = Language.strings[180];
            Language.textEntry181 = Language.strings[181];
            Language.textEntry182 = Language.strings[182];
            Language.textEntry183 = Language.strings[183];
            Language.textEntry184 = Language.strings[184];
            Language.textEntry185 = Language.strings[185];
            Language.textEntry186 = Language.strings[186];
            // Entries 187 and 188 are dropped once they are loaded.
            Language.strings[187] = null;
            Language.strings[188] = null;
            Language.textEntry189 = Language.strings[189];
            Language.textEntry190 = Language.strings[190];
            Language.textEntry191 = Language.strings[191];
        }
        catch (Exception ex) {
            this.loadLanguage(0);
            Language.languageIndex = 0;
        }
    }
    
    public static final String getText(final int index) {
        return Language.strings[index];
    }
}
