// Stand-in for the timeline view library, which no registry here serves: one row of a timeline.
package org.qap.ctimelineview;

import android.graphics.Bitmap;
import android.graphics.Color;

public class TimelineRow {

    final int id;
    String title, description;
    Bitmap image;
    int imageSize = 50, backgroundSize = 60, bellowLineSize;
    int backgroundColor = Color.WHITE, titleColor = Color.BLACK, descriptionColor = Color.DKGRAY, bellowLineColor;

    public TimelineRow(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundSize(int backgroundSize) {
        this.backgroundSize = backgroundSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setBellowLineColor(int bellowLineColor) {
        this.bellowLineColor = bellowLineColor;
    }

    public void setBellowLineSize(int bellowLineSize) {
        this.bellowLineSize = bellowLineSize;
    }
}
