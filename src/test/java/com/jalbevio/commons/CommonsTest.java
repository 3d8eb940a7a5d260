package com.jalbevio.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbevio.TestEnvironment;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.account.WordSnackAccountData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CommonsTest {

    @Test
    public void settingsComeFromTheFileAndPreferencesSurviveAFlush() throws Exception {
        TestEnvironment.start();
        CommonsConfig config = CommonsConfig.getInstance();
        assertEquals(WordSnackAccountData.class, config.getAccountClass());
        assertEquals("http://localhost:8090/wordsnack/", config.getFirebaseConfig().getDatabaseUrl());
        assertEquals("http://localhost:8090/jalbevio/", config.getFirebaseConfig().getDatabaseCompanyUrl());
        assertTrue(ServerConfig.getInstance().shouldSearchDuplicateRegistration());

        StorageManager.getInstance().getPreferences().put("kept", "after a flush");
        StorageManager.getInstance().flush();
        File file = new File(System.getProperty("user.home"), ".prefs-wordsnack-test/" + config.getPackageName());
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("after a flush"));
    }
}
