// Stand-in for AndroidX DocumentFile (androidx.documentfile, an AAR that Maven can't put on the class path):
// a file or folder, either a document of a Storage Access Framework tree (fromTreeUri: read through the
// ContentResolver and DocumentsContract, so through whatever DocumentsProvider serves the tree) or a plain
// java.io.File (fromFile). Holds what the code reads of it: its Uri, name, kind, size and children.
package androidx.documentfile.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class DocumentFile {
    DocumentFile() {
    }

    /** The document at the root of the tree (or the document the Uri names within it). */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri)
                : DocumentsContract.getTreeDocumentId(treeUri);
        return new TreeDocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
    }

    public static DocumentFile fromFile(File file) {
        return new RawDocumentFile(file);
    }

    public abstract Uri getUri();

    public abstract String getName();

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    /** The size in bytes, 0 for a folder or when unknown. */
    public abstract long length();

    /** The children of a folder; empty for a file. */
    public abstract DocumentFile[] listFiles();

    /** The first child whose display name equals the name, or null. */
    public DocumentFile findFile(String displayName) {
        for (DocumentFile child : listFiles()) {
            if (displayName.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    private static final class TreeDocumentFile extends DocumentFile {
        private final Context context;
        private final Uri uri;

        TreeDocumentFile(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public String getName() {
            return queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        }

        @Override
        public boolean isDirectory() {
            return DocumentsContract.Document.MIME_TYPE_DIR.equals(queryString(DocumentsContract.Document.COLUMN_MIME_TYPE));
        }

        @Override
        public boolean isFile() {
            String mimeType = queryString(DocumentsContract.Document.COLUMN_MIME_TYPE);
            return mimeType != null && !mimeType.isEmpty() && !DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
        }

        @Override
        public long length() {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{DocumentsContract.Document.COLUMN_SIZE}, (Bundle) null, null)) {
                int index = cursor == null ? -1 : cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE);
                if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) {
                    return cursor.getLong(index);
                }
                return 0;
            }
        }

        @Override
        public DocumentFile[] listFiles() {
            ContentResolver resolver = context.getContentResolver();
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
            List<DocumentFile> children = new ArrayList<>();
            // A failing children query also throws here. The real listFiles catches and logs the
            // exception and returns the children it had read up to that point.
            try (Cursor cursor = resolver.query(childrenUri,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, (Bundle) null, null)) {
                int index = cursor == null ? -1 : cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
                while (index >= 0 && cursor.moveToNext()) {
                    children.add(new TreeDocumentFile(context,
                            DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(index))));
                }
            }
            return children.toArray(new DocumentFile[0]);
        }

        private String queryString(String column) {
            // A query that throws, for example because the document is gone or access was revoked,
            // propagates from this stub. The real DocumentFile catches the exception, logs it and
            // returns the default instead: null for the name and kind, or 0 for length.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, (Bundle) null, null)) {
                int index = cursor == null ? -1 : cursor.getColumnIndex(column);
                if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
                return null;
            }
        }
    }

    private static final class RawDocumentFile extends DocumentFile {
        private final File file;

        RawDocumentFile(File file) {
            this.file = file;
        }

        @Override
        public Uri getUri() {
            return Uri.fromFile(file);
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override
        public boolean isFile() {
            return file.isFile();
        }

        @Override
        public long length() {
            return file.length();
        }

        @Override
        public DocumentFile[] listFiles() {
            List<DocumentFile> children = new ArrayList<>();
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    children.add(new RawDocumentFile(child));
                }
            }
            return children.toArray(new DocumentFile[0]);
        }
    }
}
