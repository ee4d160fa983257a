package com.ralvaria.folder;

import static org.junit.Assert.*;

import android.app.Application;

import com.ralvaria.gc.launch.*;
import com.ralvaria.gc.launchpad.LaunchpadTestSupport;

import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FolderManager: saving, loading, swapping, removing and importing folders. */
@RunWith(RobolectricTestRunner.class)
public class FolderManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The folders as "id:name" ("*" marks imported ones); reload reads them from the preferences first. */
    private String folders(boolean reload) throws Exception {
        if (reload) {
            LaunchpadTestSupport.forgetFolders();
        }
        String s = "";
        for (Folder f : FolderManager.getFolders(app)) {
            s += f.getId() + (f.isImported() ? "*:" : ":") + f.getName() + " ";
        }
        return s.trim();
    }

    private static Folder imported(long id, String name) throws Exception {
        Folder folder = new Folder(0, null);
        folder.fromJson(null, new JSONObject().put("id", id).put("name", name).put("imported", true));
        return folder;
    }

    @Test
    public void foldersAndItemsSurviveSaveSwapAndRemove() throws Exception {
        assertEquals("", folders(true));
        Folder a = FolderManager.add(app, 1L, "A");
        FolderManager.add(app, 2L, "B");
        a.getItems().add(new Launch(LaunchTypeEnum.ACTION));
        a.getItems().add(new Launch(LaunchTypeEnum.EMPTY));
        FolderManager.swapFolderItems(a, 0, 1);
        FolderManager.swapItems(0, 1);
        FolderManager.save(app);
        assertEquals("2:B 1:A", folders(true));
        assertEquals(LaunchTypeEnum.EMPTY, FolderManager.getFolder(app, 1L).getItems().get(0).getType());
        assertEquals(LaunchTypeEnum.ACTION, FolderManager.getFolder(app, 1L).getItems().get(1).getType());
        // out of range is ignored; a removal is saved at once
        FolderManager.remove(app, 5);
        FolderManager.remove(app, 0);
        assertEquals("1:A", folders(true));
        // unreadable stored folders give none
        app.getSharedPreferences("folders", 0).edit().putString("folders", "[{\"name\":").commit();
        assertEquals("", folders(true));
    }

    @Test
    public void importReplacesAddsAndDropsImportedFolders() throws Exception {
        folders(true);
        FolderManager.add(app, 1L, "Mine");
        FolderManager.add(app, 3L, "Kept");
        FolderManager.getFolders(app).add(imported(7L, "Gone"));
        FolderManager.save(app);
        LaunchpadTestSupport.forgetFolders();
        List<Folder> provided = new ArrayList<>(Arrays.asList(imported(1L, "Theirs"), imported(9L, "New")));
        FolderManager.setProvider(context -> provided);
        // same id replaced, new one appended, imported one no longer provided dropped; no duplicates later
        assertEquals("1*:Theirs 3:Kept 9*:New", folders(false));
        assertEquals("1*:Theirs 3:Kept 9*:New", folders(false));
        FolderManager.save(app);
        assertTrue(LaunchpadTestSupport.savedFolders(app).contains("{\"id\":9,\"name\":\"New\",\"imported\":true,\"items\":[]}"));
        provided.remove(1);
        assertEquals("1*:Theirs 3:Kept", folders(false));
    }
}
