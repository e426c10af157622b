/*
 * Checks plain library classes without Android. AppsFlyerConfig is read and written by a Moshi
 * adapter and merged with override values. The outline helpers are checked for building the JDK
 * objects they name from their arguments in order. No test needs Robolectric, so the class does
 * not extend GuruTestBase.
 */
package com.bratelio.guruengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.telvator.bfglib.config.AppsFlyerConfig;

import org.junit.Test;

import java.nio.file.FileSystemException;
import java.nio.file.NoSuchFileException;
import java.util.List;

import okhttp3.ApiModelOutline0;
import okio.ApiModelOutline2;

/** Plain classes: AppsFlyerConfig with Moshi and the API outlines. */
public class LibraryClassesTest {

    @Test
    public void appsFlyerConfigReadsWithItsAdapterDefaultsMissingKeysAndOverridesOnlyWhatIsSet() throws Exception {
        JsonAdapter<AppsFlyerConfig> adapter = new Moshi.Builder().build().adapter(AppsFlyerConfig.class);
        // Unknown keys such as other are ignored when reading and absent when the config is
        // written back.
        AppsFlyerConfig both = adapter.fromJson("{\"is_enabled\":true,\"click_domains\":[\"a.example\"],\"other\":1}");
        assertTrue(both.isEnabled());
        assertEquals(List.of("a.example"), both.getClickDomains());
        assertEquals("{\"is_enabled\":true,\"click_domains\":[\"a.example\"]}", adapter.toJson(both));

        // A missing click_domains becomes an empty list, and a missing is_enabled becomes false.
        AppsFlyerConfig enabledOnly = adapter.fromJson("{\"is_enabled\":true}");
        assertTrue(enabledOnly.isEnabled());
        assertEquals(List.of(), enabledOnly.getClickDomains());
        AppsFlyerConfig domainsOnly = adapter.fromJson("{\"click_domains\":[\"b.example\"]}");
        assertFalse(domainsOnly.isEnabled());
        assertEquals(List.of("b.example"), domainsOnly.getClickDomains());

        // A null field in the override keeps the current value and a set one replaces it. Here
        // false replaces true while the domains stay.
        both.applyOverrideValues(new AppsFlyerConfig(false, null));
        assertFalse(both.isEnabled());
        assertEquals(List.of("a.example"), both.getClickDomains());
        both.applyOverrideValues(new AppsFlyerConfig(null, List.of("c.example")));
        assertFalse(both.isEnabled());
        assertEquals(List.of("c.example"), both.getClickDomains());
    }

    @Test
    public void outlinesReturnTheJdkObjectsTheyOutline() {
        // Arguments go to StringJoiner(delimiter, prefix, suffix) in order.
        java.util.StringJoiner joiner = ApiModelOutline2.newStringJoiner(",", "[", "]");
        assertEquals("[a,b]", joiner.add("a").add("b").toString());

        // The three arguments become the file, the other file and the reason, in that order.
        FileSystemException fs = ApiModelOutline0.createFileSystemException("in", "out", "why");
        assertEquals(List.of("in", "out", "why"), List.of(fs.getFile(), fs.getOtherFile(), fs.getReason()));
        // The other file may be null.
        NoSuchFileException missing = ApiModelOutline0.createNoSuchFileException("gone", null, "no");
        assertEquals(List.of("gone", "no"), List.of(missing.getFile(), missing.getReason()));

        ClassValue<String> names = new ClassValue<String>() {
            @Override
            protected String computeValue(Class<?> type) { return type.getSimpleName(); }
        };
        // The first call computes the simple name. The second returns the value ClassValue cached,
        // the same object that get returns.
        assertEquals("String", ApiModelOutline0.getCachedValue(names, String.class));
        assertSame(names.get(String.class), ApiModelOutline0.getCachedValue(names, String.class));
    }
}
