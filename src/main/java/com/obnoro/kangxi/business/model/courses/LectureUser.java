package com.obnoro.kangxi.business.model.courses;

import java.io.Serializable;

/**
 * What the current user did with a lecture: liked, collected, shared (1 yes, 0 no).
 */
public class LectureUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Ints, not booleans, because the server sends 1/0. Gson will not read the number 1 into a
     * boolean field.
     */
    private int liked;
    private int collected;
    private int shared;

    public int getLiked() {
        return liked;
    }

    public int getCollected() {
        return collected;
    }

    public int getShared() {
        return shared;
    }
}
