/*
 * Keeps a process-wide list of groups in a singleton created lazily through the holder class.
 * Mutations lock on the list itself and set a dirty flag that only setGroupListChanged clears.
 * Observers hear of changes only when a caller invokes notifyGroupListChanged, never from the
 * mutators.
 */
package com.garrevan.base.manager;

import com.garrevan.base.domain.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupManager {
    private final List<Group> groupList = new ArrayList<Group>();

    private List<GroupListChangedObserver> groupListChangedObserverList = new ArrayList<GroupListChangedObserver>();

    private boolean mGroupListChanged = false;

    private GroupManager() {

    }

    public static GroupManager instance() {
        return SingleGroupManager.manager;
    }

    /**
     * Replaces the contents rather than the list object, so references from getGroupList stay
     * valid.
     */
    public void updateGroupList(ArrayList<Group> groupList) {
        synchronized (this.groupList) {
            this.groupList.clear();
            this.groupList.addAll(groupList);
            mGroupListChanged = true;
        }
    }

    /**
     * Returns the live list; callers iterating it should lock on it as this class does.
     */
    public List<Group> getGroupList() {
        return groupList;
    }

    public void addGroup(Group g) {
        synchronized (groupList) {
            groupList.add(g);
            mGroupListChanged = true;
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public Group removeGroup(int i) {
        synchronized (groupList) {
            Group removed = groupList.remove(i);
            mGroupListChanged = true;
            return removed;
        }
    }

    /**
     * Removes the first group equal to g; the flag is set even when nothing matched.
     */
    public void removeGroup(Group g) {
        synchronized (groupList) {
            groupList.remove(g);
            mGroupListChanged = true;
        }
    }

    public void clear() {
        synchronized (groupList) {
            groupList.clear();
            mGroupListChanged = true;
        }
    }

    public Group getGroup(int i) {
        synchronized (groupList) {
            // Returns null when i is past the end instead of throwing.
            return groupList.size() > i ? groupList.get(i) : null;
        }
    }

    public Group getGroupById(int groupId) {
        synchronized (groupList) {
            Group group;
            for (int i = 0; i < groupList.size(); i++) {
                group = groupList.get(i);
                // Null entries are skipped and the first matching id wins.
                if (group != null && group.getGroupId() == groupId) {
                    return group;
                }
            }
            return null;
        }
    }

    public int groupCount() {
        return groupList.size();
    }

    public void addDeviceListChangedOberser(GroupListChangedObserver ob) {
        if (ob != null) {
            // Observers stay for the life of the singleton; null is ignored, while a duplicate is
            // added again.
            groupListChangedObserverList.add(ob);
        }
    }

    public void setGroupListChanged(boolean changed) {
        this.mGroupListChanged = changed;
    }

    public boolean isGroupListChanged() {
        return this.mGroupListChanged;
    }

    public void notifyGroupListChanged() {
        // Runs each observer on the caller's thread, without locking the observer list.
        for (GroupListChangedObserver ob : groupListChangedObserverList) {
            ob.onGroupListChanged();
        }
    }

    public boolean isNameExist(String name) {
        if (name != null) {
            synchronized (groupList) {
                for (Group g : groupList) {
                    if (name.equals(g.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Drops the device id from every group's id list, but does not set the changed flag.
     */
    public void removeDevice(String did) {
        synchronized (groupList) {
            Group findGroup;
            for (int i = 0; i < groupList.size(); i++) {
                findGroup = groupList.get(i);
                if (findGroup != null && findGroup.getDids() != null) {
                    findGroup.getDids().remove(did);
                }
            }
        }
    }

    public interface GroupListChangedObserver {
        public void onGroupListChanged();
    }

    private static class SingleGroupManager {
        private static GroupManager manager = new GroupManager();
    }
}
