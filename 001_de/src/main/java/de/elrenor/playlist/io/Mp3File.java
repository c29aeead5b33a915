/*
 * Mp3File exposes an MP3 file's ID3 tag through the song info getters and setters. It also handles
 * cover, song text, file info and tag writing. Each field goes through a TagContent object
 * exchanged with an Mp3FileExtension. Calls must come in a fixed order: construct with a path,
 * call importSongData to open the file, use the getters and setters, then call prepareForExport
 * and exportSongData. Read failures show an error dialog and return a neutral value ("", UNKNOWN
 * or -1). Write failures show a dialog and the setter returns normally, so callers never see these
 * exceptions.
 */
package de.elrenor.playlist.io;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Mude;
import de.elrenor.playlist.data.Valuation;
import de.elrenor.tools.ui.UiToolkit;
import de.vdheide.mp3.FrameDamagedException;
import de.vdheide.mp3.TagContent;
import de.vdheide.mp3.TagFormatException;

import javax.swing.JFrame;

public class Mp3File implements ISongFile {
    /**
     * Type string stored on the picture frame that setCoverData builds for non-empty cover data.
     */
    protected final static String JPEG_MIME_TYPE="image/jpg";
    /**
     * Null until importSongData assigns it; every method that touches it, including the two dialog
     * helpers, depends on that call having succeeded.
     */
    Mp3FileExtension mMp3File;
    /**
     * Path kept from the constructor and only used when importSongData opens the file.
     */
    String mFilename;


    /**
     * Only stores the path; no file access happens until importSongData.
     */
    public Mp3File(String filename) {
        mFilename = filename;
    }

    /**
     * Shows an exception raised while reading the ID-Tag.
     *
     * @param ex The exception.
     */
    protected void showGetException(Exception ex) {
        // Damaged frames are ignored silently
        if (ex instanceof FrameDamagedException)
            return;

        // The dialog identifies the file by its absolute path, filled into placeholder {0} of the
        // resource text.
        JFrame frame = Global.getMainFrame();
        Object[] parameterArray = {
            mMp3File.getAbsolutePath()};
        String msg = Constants.RESOURCE.getString("io.Mp3File.error.1",
                "Fehler beim Lesen des ID-Tags von\n{0}!",
                parameterArray);

        UiToolkit.showErrorDialog(frame, msg, ex);
    }

    /**
     * Shows an exception raised while setting the ID-Tag.
     *
     * @param ex The exception.
     */
    protected void showSetException(Exception ex) {
        // Unlike showGetException, no exception type is skipped here, so every write failure
        // produces a dialog.
        JFrame frame = Global.getMainFrame();
        Object[] parameterArray = {
            mMp3File.getAbsolutePath()};
        String msg = Constants.RESOURCE.getString("io.Mp3File.error.2",
                "Fehler beim Setzen des ID-Tags von\n{0}!",
                parameterArray);

        UiToolkit.showErrorDialog(frame, msg, ex);
    }

    public String getSongTitle() {
        try {
            // Title, artist, album and year all read the same way: a null text becomes "", and any
            // exception shows a dialog and yields "".
            TagContent content = mMp3File.getTitle();
            String ret = content.getTextContent();

            return (ret == null) ? "" : ret;
        } catch (Exception ex) {
            showGetException(ex);
            return "";
        }
    }

    public String getArtist() {
        try {
            TagContent content = mMp3File.getArtist();
            String ret = content.getTextContent();

            return (ret == null) ? "" : ret;
        } catch (Exception ex) {
            showGetException(ex);
            return "";
        }
    }

    public String getAlbum() {
        try {
            TagContent content = mMp3File.getAlbum();
            String ret = content.getTextContent();

            return (ret == null) ? "" : ret;
        } catch (Exception ex) {
            showGetException(ex);
            return "";
        }
    }

    public String getYear() {
        try {
            TagContent content = mMp3File.getYear();
            String ret = content.getTextContent();

            return (ret == null) ? "" : ret;
        } catch (Exception ex) {
            showGetException(ex);
            return "";
        }
    }

    public String getGenre() {
        try {
            TagContent content = mMp3File.getGenre();
            String ret = content.getTextContent();

            // A missing genre text yields "", the same as a read failure.
            if (ret == null) {
                return "";
            }

            // A genre given as "(number)" is looked up in the ID3v1 genre table
            else if (ret.startsWith("(") && !ret.startsWith("((")) {
                int idx;

                try {
                    // If the text is "(abc" or has no ")", indexOf gives -1 or parsing fails. A
                    // number outside the table throws too. Each case is caught and yields
                    // LABEL_UNBEKANNT instead of a dialog.
                    idx = Integer.parseInt(ret.substring(1, ret.indexOf(')')));

                    return Constants.ID3_V1_MUSIKRICHTUNG_TABELLE[idx];
                } catch (Exception ex2) {
                    return Constants.LABEL_UNBEKANNT;
                }
            } else {
                // Any genre text without a leading "(" is returned as stored.
                return content.getTextContent();
            }
        } catch (Exception ex) {
            showGetException(ex);
            return "";
        }
    }

    public String getComment() {
        try {
            TagContent content = mMp3File.getComments();
            String ret = content.getTextContent();

            if (ret == null) {
                return "";
            }
            // Cut the comment at the first null character
            else {
                // The comment is cut at the first character with code 0; for example "nice"
                // followed by a zero character and "junk" gives idx 4 and returns "nice".
                int idx = ret.indexOf((char) 0);

                if (idx == -1) {
                    return ret;
                }
                else {
                    return ret.substring(0, idx);
                }
            }
        } catch (Exception ex) {
            showGetException(ex);
            return "";
        }
    }

    public Valuation getValuation() {
        try {
            TagContent content = mMp3File.getValuation();
            // Two stored forms are accepted. A plain id string such as "Good", as written by
            // setValuation, is looked up by id. A "#" followed by a priority is also read.
            String val = content.getTextContent();

            if (val == null) {
                return Valuation.UNKNOWN;
            } else if (!val.startsWith("#")) {
                return Valuation.getValuationForId(val);
            } else {
                try {
                    // "#3" parses to 3 and maps to GOOD. "#9" is out of range and
                    // getValuationForPriority falls back to UNKNOWN. "#x" fails to parse, is
                    // ignored, and falls through to the final UNKNOWN.
                    int prio = Integer.parseInt(val.substring(1));

                    return Valuation.getValuationForPriority(prio);
                } catch (Exception ex) {
                    // Wurde die Bewertung falsch geschrieben, ist dies
                    // nicht tragisch.
                }
            }
        } catch (Exception ex) {
            showGetException(ex);
        }

        // Reached after a parse failure in the "#" branch or after a read exception.
        return Valuation.UNKNOWN;
    }

    public Mude getMude() {
        try {
            TagContent content = mMp3File.getMude();
            // Same two formats as getValuation: an id string is looked up directly, "#n" by
            // priority, and any failure ends in Mude.UNKNOWN.
            String val = content.getTextContent();

            if (val == null) {
                return Mude.UNKNOWN;
            } else if (!val.startsWith("#")) {
                return Mude.getMudeForId(val);
            } else {
                try {
                    int prio = Integer.parseInt(val.substring(1));

                    return Mude.getMudeForPriority(prio);
                } catch (Exception ex) {
                    // Wurde die Bewertung falsch geschrieben, ist dies
                    // nicht tragisch.
                }
            }
        } catch (Exception ex) {
            showGetException(ex);
        }

        return Mude.UNKNOWN;
    }

    public int getTrackNumber() {
        try {
            TagContent content = mMp3File.getTrack();

            try {
                // "5" gives 5. "5/12" or a null text throws NumberFormatException and gives -1
                // without a dialog; only other exceptions show one.
                return Integer.parseInt(content.getTextContent());
            } catch (NumberFormatException ex) {
                return -1;
            }
        } catch (Exception ex) {
            showGetException(ex);
            return -1;
        }
    }

    public void setSongTitle(String title) {
        // Each setter builds a fresh TagContent and passes it to mMp3File; writing the file is
        // left to exportSongData calling update.
        TagContent content = new TagContent();
        content.setContent(title);

        try {
            mMp3File.setTitle(content);
        } catch (Exception ex) {
            showSetException(ex);
        }
    }

    public void setArtist(String artist) {
        TagContent content = new TagContent();
        content.setContent(artist);

        try {
            mMp3File.setArtist(content);
        } catch (Exception ex) {
            showSetException(ex);
        }
    }

    public void setAlbum(String album) {
        TagContent content = new TagContent();
        content.setContent(album);

        try {
            mMp3File.setAlbum(content);
        } catch (Exception ex) {
            showSetException(ex);
        }
    }

    public void setYear(String year) {
        TagContent content = new TagContent();
        content.setContent(year);

        try {
            mMp3File.setYear(content);
        } catch (Exception ex) {
            showSetException(ex);
        }
    }

    public void setGenre(String genre) {
        TagContent content = new TagContent();
        content.setContent(genre);

        try {
            mMp3File.setGenre(content);
        } catch (Exception ex) {
            showSetException(ex);
        }
    }

    public void setComment(String comment) {
        TagContent content = new TagContent();
        // The comment frame gets the type "GER" and an empty description before its content is
        // set.
        content.setType("GER");
        content.setDescription("");
        content.setContent(comment);

        try {
            mMp3File.setComments(content);
        } catch (Exception ex) {
            showSetException(ex);
        }
    }

    public void setValuation(Valuation val) {
        TagContent content = new TagContent();

        // The valuation is stored by its id string, the form getValuation reads back without the
        // "#" prefix.
        content.setDescription("Valuation");
        content.setContent(val.getIdString());

        try {
            mMp3File.setValuation(content);
        } catch (Exception ex) {
            showSetException(ex);
        }
    }

    public void setMude(Mude mude) {
        TagContent content = new TagContent();

        // Stored by id string, matching the non-"#" branch of getMude.
        content.setContent(mude.getIdString());

        try {
            mMp3File.setMude(content);
        } catch (Exception ex) {
            showSetException(ex);
        }
    }

    public void setTrackNumber(int track) {
        TagContent content = new TagContent();
        // The number is stored as decimal text, so -1 is written as "-1" and getTrackNumber reads
        // it back as -1.
        content.setContent(Integer.toString(track));

        try {
            mMp3File.setTrack(content);
        } catch (Exception ex) {
            showSetException(ex);
        }
    }

    public void importSongData() throws Exception {
        try {
            // This is the only place mMp3File is assigned. On failure the exception is printed and
            // rethrown, and the field keeps its previous value.
            mMp3File = new Mp3FileExtension(mFilename);
        } catch (Exception ex) {
            System.out.println("MP3File.importSongData() caugth: " + ex);
            throw ex;
        }
    }

    public void prepareForExport() throws Exception {
        // Must run before exportSongData, so that the ID3v1, ID3v2 and unicode settings from the
        // properties apply to the write.
        PlaylistProperties prop = PlaylistProperties.getInstance();

        // Save ID3-Tag (v1)
        mMp3File.setWriteID3(prop.propSaveId3v1Tag.getBoolean());
        // Save ID3-Tag v2
        mMp3File.setWriteID3v2(prop.propSaveId3v2Tag.getBoolean());
        // Encode ID3-Tag v2 in unicode
        mMp3File.setEncodeInUnicode(prop.propSaveId3v2TagInUnicode.getBoolean());
    }

    public void exportSongData() throws Exception {
        // Hands all tag changes made through the setters to the file wrapper in one update call.
        mMp3File.update();
    }

    public int getLengthInSecs() {
        // Cast to int for the interface; getFileInfo shows the same getLength value without the
        // cast.
        return (int) mMp3File.getLength();
    }

    public byte[] getCoverData() {
        // Returns null when there is no picture or reading fails; errors here are ignored
        // silently, unlike the text getters.
        byte pictureData[] = null;

        try {
            TagContent picture = mMp3File.getPicture();
            pictureData = picture.getBinaryContent();
        } catch(Exception ignore) { }

        return pictureData;
    }

    public void setCoverData(byte[] cover) {
        // A null or zero-length array removes the picture by passing null to setPicture.
        if ((cover == null) || (cover.length == 0)) {
            try {
                mMp3File.setPicture(null);
            } catch (TagFormatException ex) {
                showSetException(ex);
            }
        } else {
            // A non-empty array is written as a picture frame with the JPEG type string, an empty
            // description and a one-byte subtype.
            TagContent content = new TagContent();

            content.setType(JPEG_MIME_TYPE);
            content.setDescription("");
            content.setSubtype(new byte[]{3});
            content.setContent(cover);

            try {
                mMp3File.setPicture(content);
            } catch (Exception ex) {
                showSetException(ex);
            }
        }
    }

    public String getSongText() {
    	String songText = null;
    	
    	try {
			// The song text is kept in the lyricist frame; any failure is ignored and a null
			// result becomes "".
			songText = mMp3File.getLyricist().getTextContent();
    	} catch(Exception ignore) { }
    	
    	return songText != null ? songText : "";
    }
    
    public void setSongText(String text) {
        TagContent content = new TagContent();
        // Written back to the same lyricist frame that getSongText reads.
        content.setContent(text);
        
        try {
        	mMp3File.setLyricist(content);
        } catch(Exception ex) {
        	showSetException(ex);
        }
    }

    public String[] getFileInfo() {
        // Two parallel columns are built line by line: links collects labels and rechts the
        // matching values, so line n of each belongs together. The result is {labels, values}.
        StringBuffer links = new StringBuffer();
        StringBuffer rechts = new StringBuffer();
        // Label texts are resolved once with a trailing newline and reused for every yes/no and
        // present/absent line.
        String msgYesLF = Constants.RESOURCE.getString("shared.yes", "Ja") + "\n";
        String msgNoLF = Constants.RESOURCE.getString("shared.no", "Nein") + "\n";
        String msgPresentLF = Constants.RESOURCE.getString("io.Mp3File.present", "Vorhanden") + "\n";
        String msgNotPresentLF = Constants.RESOURCE.getString("io.Mp3File.notPresent", "Nicht vorhanden") + "\n";
        String msg;

        msg = Constants.RESOURCE.getString("io.Mp3File.filesize", "Dateigröße:");
        links.append(msg + "\n");
        rechts.append(mMp3File.length() + " bytes" + "\n");

        msg = Constants.RESOURCE.getString("io.Mp3File.length", "Länge:");
        links.append(msg + "\n");
        rechts.append(mMp3File.getLength() + " sec" + "\n");

        msg = Constants.RESOURCE.getString("io.Mp3File.version", "Version:");
        links.append(msg + "\n");
        rechts.append("MPEG " + mMp3File.getMPEGLevel() +
                " Layer " + mMp3File.getLayer() + "\n");

        msg = Constants.RESOURCE.getString("io.Mp3File.bitrate", "Bitrate:");
        links.append(msg + "\n");
        rechts.append(mMp3File.getBitrate() + " kbit" + "\n");

        msg = Constants.RESOURCE.getString("io.Mp3File.samplerate", "Frequenz:");
        links.append(msg + "\n");
        rechts.append(mMp3File.getSamplerate() + " Hz" + "\n");

        msg = Constants.RESOURCE.getString("io.Mp3File.mode", "Modus:");
        links.append(msg + "\n");
        // Mode codes 0 to 3 map to Stereo, Joint Stereo, Dual Channel and Mono; any other code
        // shows "?" so both columns keep the same line count.
        switch (mMp3File.getMode()) {
            case 0:
                msg = Constants.RESOURCE.getString("io.Mp3File.stereo", "Stereo");
                rechts.append(msg + "\n");
                break;
            case 1:
                msg = Constants.RESOURCE.getString("io.Mp3File.jointStereo", "Joint Stereo");
                rechts.append(msg + "\n");
                break;
            case 2:
                msg = Constants.RESOURCE.getString("io.Mp3File.dualChannel", "Dual Channel");
                rechts.append(msg + "\n");
                break;
            case 3:
                msg = Constants.RESOURCE.getString("io.Mp3File.mono", "Mono");
                rechts.append(msg + "\n");
                break;
            default:
                rechts.append("?" + "\n");
        }

        msg = Constants.RESOURCE.getString("io.Mp3File.crcSaved", "CRC-Geschützt:");
        links.append(msg + "\n");
        rechts.append(mMp3File.getProtection() ? msgYesLF : msgNoLF);

        msg = Constants.RESOURCE.getString("io.Mp3File.private", "Privat:");
        links.append(msg + "\n");
        rechts.append(mMp3File.getPrivate() ? msgYesLF : msgNoLF);

        msg = Constants.RESOURCE.getString("io.Mp3File.copyrighted", "Copyrighted:");
        links.append(msg + "\n");
        rechts.append(mMp3File.getCopyright() ? msgYesLF : msgNoLF);

        msg = Constants.RESOURCE.getString("io.Mp3File.original", "Original:");
        links.append(msg + "\n");
        rechts.append(mMp3File.getOriginal() ? msgYesLF : msgNoLF);

        msg = Constants.RESOURCE.getString("io.Mp3File.padding", "Padding:");
        links.append(msg + "\n");
        rechts.append(mMp3File.getPadding() ? msgYesLF : msgNoLF);

        msg = Constants.RESOURCE.getString("io.Mp3File.emphasis", "Emphasis:");
        links.append(msg + "\n");
        // Emphasis codes 0 to 3 map to their resource texts and any other code to "?", keeping the
        // columns aligned.
        switch (mMp3File.getEmphasis()) {
            case 0:
                msg = Constants.RESOURCE.getString("io.Mp3File.invalid", "Ungültig");
                rechts.append(msg + "\n");
                break;
            case 1:
                msg = Constants.RESOURCE.getString("io.Mp3File.none", "Kein");
                rechts.append(msg + "\n");
                break;
            case 2:
                msg = Constants.RESOURCE.getString("io.Mp3File.5015MS", "5015MS");
                rechts.append(msg + "\n");
                break;
            case 3:
                msg = Constants.RESOURCE.getString("io.Mp3File.CCITT", "CCITT");
                rechts.append(msg + "\n");
                break;
            default:
                rechts.append("?\n");
        }

        msg = Constants.RESOURCE.getString("io.Mp3File.ID3v1", "ID3v1:");
        links.append(msg + "\n");
        // The last two rows report whether an ID3v1 or ID3v2 tag is present in the file.
        rechts.append(mMp3File.isID3Present() ? msgPresentLF : msgNotPresentLF);

        msg = Constants.RESOURCE.getString("io.Mp3File.ID3v2", "ID3v2:");
        links.append(msg + "\n");
        rechts.append(mMp3File.isID3v2Present() ? msgPresentLF : msgNotPresentLF);

        return (new String[]{
            links.toString(),
            rechts.toString()});
    }

    /**
     * Gets the absolute path.
     *
     * @return String the absolute path of the mp3 file.
     */
    public String getAbsolutPath() {
        // Delegates to mMp3File, so like the other accessors it requires a prior successful
        // importSongData.
        return mMp3File.getAbsolutePath();
    }
}
