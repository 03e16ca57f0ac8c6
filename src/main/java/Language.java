/*
 * Loads one language's 236 interface strings from a bundled resource into a static table and
 * serves them by index. loadLanguage reads them in file order, then copies the long help, intro,
 * headline, about and end texts into named fields. getText and getLocalized read that table, so
 * they return null until a load succeeds.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class Language
{
    public static String[] languageFiles;
    public static String[] strings;
    public static int languageIndex;
    public static String[] languageNames;
    public static Language instance;
    public static String endText;
    public static String headlineText;
    public static String aboutText;
    public static String versionText;
    public static String helpItemsText;
    public static String helpSkillsText;
    public static String helpShopText;
    public static String helpScoreText;
    public static String introText;
    public static String helpControlsText;
    public static String helpHeroesText;
    
    public static final String getLocalized(final int index) {
        // Localized entries start at 201, so index 0 reads strings[201] and the highest valid
        // index is 34.
        return Language.strings[201 + index];
    }
    
    public Language() {
        Language.instance = this;
    }
    
    static {
        Language.languageNames = new String[] { "English", "Francaise", "Italian", "Spanish", "German" };
        Language.languageFiles = new String[] { "lang/English_utf.txt", "lang/Czech_utf.txt", "lang/French_utf.txt", "lang/Italian_utf.txt", "lang/Spanish_utf.txt", "lang/German_utf.txt" };
        Language.strings = new String[236];
        Language.languageIndex = 0;
    }
    
    public final void loadLanguage(int index) {
        // Only indexes past the end fall back to 0; a negative index throws before the try.
        if (index >= Language.languageFiles.length) {
            index = 0;
        }
        final String path = Language.languageFiles[index];
        Language.languageIndex = index;
        try {
            final InputStream stream = this.getClass().getResourceAsStream(path);
            final DataInputStream dataInputStream = new DataInputStream(stream);
            // Each entry is a readUTF record, a two-byte length followed by modified UTF-8, read
            // strictly in order.
            for (int i = 0; i < 236; ++i) {
                Language.strings[i] = dataInputStream.readUTF();
            }
            stream.close();
            Language.helpItemsText = Language.strings[180];
            Language.helpControlsText = Language.strings[181];
            Language.helpHeroesText = Language.strings[182];
            Language.helpSkillsText = Language.strings[183];
            Language.helpShopText = Language.strings[184];
            Language.helpScoreText = Language.strings[185];
            Language.introText = Language.strings[186];
            // Entries 187 and 188 are dropped after reading, so getText returns null for them.
            Language.strings[187] = null;
            Language.strings[188] = null;
            Language.headlineText = Language.strings[189];
            Language.aboutText = Language.strings[190];
            Language.endText = Language.strings[191];
        }
        catch (Exception ex) {
            // Any read failure, including a missing resource, reloads the first language file.
            this.loadLanguage(0);
            Language.languageIndex = 0;
        }
    }
    
    public static final String getText(final int index) {
        return Language.strings[index];
    }
}
