/*
 * Part of the small working replacement for the RongCloud IM kit (not served): the registered extension
 * modules and quick phrases of the conversation screen.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();
    private final List<IExtensionModule> modules = new CopyOnWriteArrayList<>();
    private final List<String> phrases = new ArrayList<>();

    private RongExtensionManager() {
        modules.add(new DefaultExtensionModule());
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    public List<IExtensionModule> getExtensionModules() {
        return modules;
    }

    public void registerExtensionModule(IExtensionModule module) {
        if (module != null && !modules.contains(module)) {
            modules.add(module);
        }
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }

    public void addPhraseList(List<String> list) {
        if (list != null) {
            phrases.addAll(list);
        }
    }

    public List<String> getPhraseList() {
        return new ArrayList<>(phrases);
    }
}
