package com.ralvaria.showcase;

import com.ralvaria.showcase.target.Target;

/**
 * One help page: title and content string resources and an optional target to point at.
 */
public class ShowcasePageModel {

    private int title;
    private int content;
    private Target target;

    public ShowcasePageModel(int title, int content, Target target) {
        this.title = title;
        this.content = content;
        this.target = target;
    }

    public int getTitle() {
        return title;
    }

    public int getContent() {
        return content;
    }

    public Target getTarget() {
        return target;
    }
}
