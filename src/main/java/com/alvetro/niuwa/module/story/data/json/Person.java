/*
 * Describes a story's author or illustrator: a name plus a raw role string, which getType maps
 * once to a PersonType through a static lookup and then caches.
 */
package com.alvetro.niuwa.module.story.data.json;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * 故事作者或插画师
 */
public class Person {
    private String name;
    private String type;
    private transient PersonType mType = null;

    private static final HashMap<String, Person.PersonType> sPersonTypeMap = new HashMap<>();

    static {
        sPersonTypeMap.put("illustrator", PersonType.ILLUSTRATOR);
        sPersonTypeMap.put("author", PersonType.AUTHOR);
    }

    public String getName() { return name; }

    @NotNull
    public PersonType getType() {
        // Resolved lazily on first call; a role missing from the map, including a null one,
        // becomes UNKNOWN, so the result is never null.
        if (mType == null) {
            mType = sPersonTypeMap.get(type);
            if (mType == null) {
                mType = PersonType.UNKNOWN;
            }
        }
        return mType;
    }

    public String getTypeString() {
        return type;
    }

    public enum PersonType {
        ILLUSTRATOR,
        AUTHOR,
        UNKNOWN
    }
}
