/*
 * Tests UriPathResolver.getPath on file, content and document URIs under Robolectric. Fake
 * providers answer the queries: one is registered directly by authority for plain content URIs,
 * and the others are declared in the package manager with the documents-provider intent filter so
 * their URIs count as document URIs. Registrations are made inside each test, so each test sets up
 * only the authorities it needs.
 */
package com.garrilio.ocrdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.garrilio.ocrdict.util.UriPathResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class UriPathResolverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A gallery's provider answers one row whose _data is the path; a documents provider has no _data. */
    public static class GalleryProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if ("gallery".equals(uri.getAuthority())) cursor.addRow(new Object[]{"/sdcard/Pictures/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * A separate class so that a second provider component with its own name can be declared; it
     * inherits the query, so its authority always gets an empty cursor.
     */
    public static class DownloadsProvider extends GalleryProvider {
    }

    /**
     * Declares the provider and gives it the DocumentsContract.PROVIDER_INTERFACE filter, which
     * Android's document-URI checks look for; without the filter these URIs would be handled as
     * plain content URIs.
     */
    private void addDocumentsProvider(String authority, Class<? extends ContentProvider> type) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = app.getPackageName();
        provider.name = type.getName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(provider.packageName, provider.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    @Test
    public void fileAndContentUrisGiveTheirPaths() {
        // A file URI needs no provider: its path part is the expected result.
        assertEquals("/sdcard/a.png", UriPathResolver.getPath(app, Uri.parse("file:///sdcard/a.png")));
        // Registered here, before the query, so only this test resolves the "gallery" authority.
        ShadowContentResolver.registerProviderInternal("gallery", new GalleryProvider());
        assertEquals("/sdcard/Pictures/7.jpg", UriPathResolver.getPath(app, Uri.parse("content://gallery/images/7")));
    }

    @Test
    public void aPrimaryExternalStorageDocumentGivesItsPathAndAnUnknownUriNull() {
        String authority = "com.android.externalstorage.documents";
        String downloads = "com.android.providers.downloads.documents";
        addDocumentsProvider(authority, GalleryProvider.class);
        addDocumentsProvider(downloads, DownloadsProvider.class);

        // Document id "primary:DCIM/a.jpg" is expected to resolve to the part after the colon
        // under external storage, giving external storage plus "/DCIM/a.jpg".
        Uri document = DocumentsContract.buildDocumentUri(authority, "primary:DCIM/a.jpg");
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.jpg", UriPathResolver.getPath(app, document));
        // A volume other than "primary", such as "1234-5678", is expected to give null.
        assertNull(UriPathResolver.getPath(app, DocumentsContract.buildDocumentUri(authority, "1234-5678:a.jpg")));
        // The downloads provider's cursor has no row, and null is expected for this document.
        assertNull(UriPathResolver.getPath(app, DocumentsContract.buildDocumentUri(downloads, "msf:12")));
        // A web URI is neither file, content nor document, so null is expected.
        assertNull(UriPathResolver.getPath(app, Uri.parse("https://example.com/a.jpg")));
    }
}
