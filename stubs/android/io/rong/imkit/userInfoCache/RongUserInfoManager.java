/*
 * Part of the small working replacement for the RongCloud IM kit (not served): the user, group and group
 * member caches, filled by the refresh calls and by the app's info providers.
 */
package io.rong.imkit.userInfoCache;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<String, GroupUserInfo> groupUsers = new ConcurrentHashMap<>();
    private final Set<String> askedUsers = new HashSet<>();
    private final Set<String> askedGroups = new HashSet<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private RongIM.GroupInfoProvider groupInfoProvider;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public void setGroupInfoProvider(RongIM.GroupInfoProvider provider) {
        groupInfoProvider = provider;
    }

    /** The cached user, or what the provider answers the first time an uncached id is asked for. */
    public UserInfo getUserInfo(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        UserInfo info = users.get(userId);
        RongIM.UserInfoProvider provider = userInfoProvider;
        if (info == null && provider != null) {
            boolean first;
            synchronized (askedUsers) {
                first = askedUsers.add(userId);
            }
            if (first) {
                info = provider.getUserInfo(userId);
                if (info != null) {
                    users.put(userId, info);
                }
            }
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        Group group = groups.get(groupId);
        RongIM.GroupInfoProvider provider = groupInfoProvider;
        if (group == null && provider != null) {
            boolean first;
            synchronized (askedGroups) {
                first = askedGroups.add(groupId);
            }
            if (first) {
                group = provider.getGroupInfo(groupId);
                if (group != null) {
                    groups.put(groupId, group);
                }
            }
        }
        return group;
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        return groupUsers.get(groupId + "|" + userId);
    }

    public void setUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null) {
            users.put(info.getUserId(), info);
        }
    }

    public void setGroupInfo(Group group) {
        if (group != null && group.getId() != null) {
            groups.put(group.getId(), group);
        }
    }

    public void setGroupUserInfo(GroupUserInfo info) {
        if (info != null) {
            groupUsers.put(info.getGroupId() + "|" + info.getUserId(), info);
        }
    }
}
