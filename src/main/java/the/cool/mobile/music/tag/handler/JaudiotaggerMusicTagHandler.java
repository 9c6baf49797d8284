/*
 * Reads title, artist, album and the first embedded picture from an mp3 file through jaudiotagger,
 * and writes them back. readTag loads the file and its ID3v2.4 tag into fields and saves the
 * picture as a JPEG in a cache subdirectory, recording its path. writeTag then edits that same tag
 * object and commits it, so readTag must succeed before writeTag is called. A caller can also set
 * the artwork path so that a different image is embedded on the next write.
 */
package the.cool.mobile.music.tag.handler;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.ixretec.jaudiotagger.BitmapIO;
import net.ixretec.music.android.tag.editor.MusicApplication;

import org.apache.commons.io.FileUtils;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.datatype.Artwork;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.IMusicTagHandler;
import the.cool.mobile.music.tag.MusicTag;
import the.cool.mobile.music.tag.MusicTagException;

public class JaudiotaggerMusicTagHandler implements IMusicTagHandler {

	/**
	 * Set by readTag and reused by writeTag, so together with id3Tag this holds the state of the
	 * most recently read file.
	 */
	private MP3File mp3File;
	private ID3v24Tag id3Tag;
	
	/**
	 * Maps MusicTag keys to jaudiotagger fields; writeTag skips any MusicTag key that has no entry
	 * here.
	 */
	private Map<String, FieldKey> fieldKeys = new HashMap<String, FieldKey>();
	private String artworkPath;
	private String encoding;
	private String fileSeparator = System.getProperty("file.separator");
	/**
	 * Scratch directory under the app cache, wiped and recreated at the start of each readTag.
	 */
	private String tempDir = MusicApplication.cacheDir.getAbsolutePath() + fileSeparator + ".tmp_musictageditor";

	public JaudiotaggerMusicTagHandler() {
		// Switches off jaudiotagger's own java.util.logging output by logger name, for the whole
		// process.
		Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
		
		fieldKeys.put("song.title", FieldKey.TITLE);
		fieldKeys.put("song.artist", FieldKey.ARTIST);
		fieldKeys.put("album.title", FieldKey.ALBUM);
	}
	
	@Override
	public String getFormatName() {
		return "Jaudiotagger";
	}

	@Override
	public MusicTag readTag(String fileName) throws MusicTagException {
		// A null or empty name fails before the scratch directory is touched.
		if(fileName == null || (fileName != null && fileName.length() == 0)) {
			throw new MusicTagException("File name is empty.");
		}
		
		try {
			// Clearing the directory also deletes the artwork file from the previous read, so an
			// earlier getArtworkPath value no longer points at a file.
			if(new File(tempDir).exists()) {
				FileUtils.deleteDirectory(new File(tempDir));
			}
			FileUtils.forceMkdir(new File(tempDir));
		} catch(IOException ex) {
			throw new MusicTagException(ex);
		} catch(Exception ex) {
			throw new MusicTagException(ex);
		}

		MusicTag musicTag = new MusicTag();
		try {
			// Only the extension is checked, case-insensitively, so song.MP3 passes; the
			// UnsupportedFormatException thrown here is caught by the generic catch below and
			// wrapped in another MusicTagException.
			if(!fileName.toLowerCase(Locale.getDefault()).endsWith(".mp3")) {
				throw new UnsupportedFormatException("Only mp3 file support."); 
			}
			mp3File = (MP3File)AudioFileIO.read(new File(fileName));

			// Returns the file's ID3v2 tag converted to version 2.4, or null when it has none; a
			// new empty tag is then used so that writeTag can still add fields.
			id3Tag = mp3File.getID3v2TagAsv24();
			if(id3Tag == null) {
				//id3 tag doesn't exist
				id3Tag = new ID3v24Tag();
			}

			musicTag.setValue("song.title", id3Tag.getFirst(FieldKey.TITLE));
			musicTag.setValue("song.artist", id3Tag.getFirst(FieldKey.ARTIST));
			musicTag.setValue("album.title", id3Tag.getFirst(FieldKey.ALBUM));
			Artwork artwork = id3Tag.getFirstArtwork();
			if(artwork != null) {
				LogHelper.debug("artwork=" + artwork + ", mimetype=" + artwork.getMimeType());
				// An image that can't be saved leaves no artwork path, not the previous file's.
				artworkPath = null;
				FileOutputStream os = null;
				try {
					Bitmap bitmap = BitmapIO.read(new ByteArrayInputStream(artwork.getBinaryData()));
					// The picture is re-encoded as JPEG at quality 100 whatever its stored MIME
					// type, and the fixed name tmpartwork means each read overwrites the last one;
					// if BitmapIO cannot decode the data, no path is set.
					if(bitmap != null && artwork.getMimeType() != null) {
						try {
							artworkPath = tempDir + fileSeparator + "tmpartwork";
							os = new FileOutputStream(artworkPath);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						} catch(OutOfMemoryError e) {
							artworkPath = null;
							throw new MusicTagException(e);
						} finally {
							if(os != null) {
								os.close();
							}
						}
					}
				} catch(OutOfMemoryError e) {
					throw new MusicTagException(e);
				}
			} else {
				LogHelper.debug("no artwork");
				artworkPath = null;
			}
		} catch(CannotReadException ex) {
			throw new MusicTagException(ex);
		} catch(IOException ex) {
			throw new MusicTagException(ex);
		} catch(TagException ex) {
			throw new MusicTagException(ex);
		} catch(ReadOnlyFileException ex) {
			throw new MusicTagException(ex);
		} catch(InvalidAudioFrameException ex) {
			throw new MusicTagException(ex);
		} catch(Exception ex) {
			throw new MusicTagException(ex);
		}
		
		return musicTag;
	}

	/**
	 * Copies each mapped MusicTag value into the id3Tag loaded by readTag, replaces the artwork
	 * when artworkPath is set, and commits to the file that mp3File was read from.
	 */
	@Override
	public void writeTag(String fileName, MusicTag musicTag) throws MusicTagException {
		try {
			// Existing artwork is removed only when an image replaces it further down, and only the
			// commit at the end writes the change, so artwork that could not be read stays.
			if(artworkPath != null && id3Tag.getArtworkList() != null) {
				try {
					id3Tag.deleteArtworkField();
				} catch(UnsupportedOperationException e) {
					// ignored
				} catch(RuntimeException e) {
					throw new MusicTagException(e);
				} catch(Exception e) {
					throw new MusicTagException(e);
				}
				
			}

			// The first value that setField rejects stops the method before commit, so the file on
			// disk is left unchanged.
			for(String tagKey : MusicTag.KEYS) {
				FieldKey fieldKey = fieldKeys.get(tagKey);
				if(fieldKey != null) {
					try {
						LogHelper.verbose(String.format("(%s,%s)=%s", tagKey, fieldKey, musicTag.getValue(tagKey)));
						id3Tag.setField(fieldKey, musicTag.getValue(tagKey));
					} catch(KeyNotFoundException ex) {
						throw new MusicTagException(ex);
					} catch(FieldDataInvalidException ex) {
						throw new MusicTagException(ex);
					}
				}
			}
			
			if(artworkPath != null) {
				try {
					// This delete clears all artwork still present before the new picture is
					// added, so the tag ends with just this image.
					id3Tag.deleteArtworkField();
					Artwork artwork = Artwork.createArtworkFromFile(new File(artworkPath));
					id3Tag.setField(artwork);
				} catch(IOException e) {
					throw new MusicTagException(e);
				} catch(FieldDataInvalidException e) {
					throw new MusicTagException(e);
				} catch(Exception e) {
					throw new MusicTagException(e);
				}
			}

			// id3Tag may be a newly created or converted copy rather than the object mp3File
			// holds, so it is attached before commit writes it to disk.
			mp3File.setID3v2Tag(id3Tag);
			mp3File.commit();
		} catch(CannotWriteException ex) {
			throw new MusicTagException(ex);
		} catch(RuntimeException e) {
			throw new MusicTagException(e);
		} catch(Exception e) {
			throw new MusicTagException(e);
		}
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public String getVersion() {
		return "2.0.3.0";
	}

	/**
	 * Null when the last read found no picture that could be decoded.
	 */
	@Override
	public String getArtworkPath() {
		return artworkPath;
	}

	@Override
	public void setArtworkPath(String artworkPath) {
		this.artworkPath = artworkPath;
	}
}
