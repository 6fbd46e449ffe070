// Stand-in for MPAndroidChart (com.github.mikephil.charting): ScatterDataSet, with dot shape and
// size.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {
    private float scatterShapeSize = 15f;
    private ScatterChart.ScatterShape scatterShape = ScatterChart.ScatterShape.SQUARE;

    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public float getScatterShapeSize() {
        return scatterShapeSize;
    }

    public void setScatterShapeSize(float size) {
        this.scatterShapeSize = size;
    }

    public ScatterChart.ScatterShape getScatterShape() {
        return scatterShape;
    }

    /**
     * Only the enum is stored here, while MPAndroidChart's setScatterShape turns the shape into a
     * shape renderer.
     */
    public void setScatterShape(ScatterChart.ScatterShape shape) {
        this.scatterShape = shape;
    }
}
