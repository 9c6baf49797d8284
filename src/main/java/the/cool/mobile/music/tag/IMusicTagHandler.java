package the.cool.mobile.music.tag;

/**
 * One tag format. It reads and writes tags for a file path.
 */
public interface IMusicTagHandler {

    String getFormatName();

    MusicTag readTag(String filePath) throws MusicTagException;

    void writeTag(String filePath, MusicTag musicTag) throws MusicTagException;

    String getEncoding();

    void setEncoding(String encoding);

    String getVersion();

    /**
     * The image file that readTag saved from the tag, or that writeTag embeds; null for none.
     */
    String getArtworkPath();

    void setArtworkPath(String artworkPath);
}
