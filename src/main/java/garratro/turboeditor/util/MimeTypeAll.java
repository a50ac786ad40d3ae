/*
 * Fixed arrays of lower-case file name extensions, without the dot, grouped by kind of content:
 * text, archive, music, picture, video, installer package, PDF, slides, documents and
 * spreadsheets. The fields are final only as references, so any caller can still change the
 * entries of these shared public arrays.
 */
package garratro.turboeditor.util;

/**
 * File name extensions (lower case, without the dot) grouped by kind of content.
 */
public class MimeTypeAll {
	public static final String[] MIME_TEXT = { "txt", "log", "xml", "html", "htm", "json", "csv",
			"ini", "md", "rtf" };
	public static final String[] MIME_ARCHIVE = { "zip", "rar", "7z", "tar", "gz", "tgz", "bz2" };
	public static final String[] MIME_MUSIC = { "mp3", "wav", "ogg", "aac", "flac", "m4a", "amr",
			"wma", "mid", "midi", "ape" };
	public static final String[] MIME_PICTURE = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	public static final String[] MIME_VIDEO = { "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv",
			"rmvb", "rm", "webm", "mpg", "mpeg", "m4v", "ts" };
	public static final String[] MIME_APK = { "apk" };
	public static final String[] MIME_PDF = { "pdf" };
	public static final String[] MIME_PPT = { "ppt", "pptx" };
	public static final String[] MIME_DOC = { "doc", "docx" };
	public static final String[] MIME_XSL = { "xls", "xlsx" };
}
