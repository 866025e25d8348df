/*
 * Renders 3D bars whose colour depends only on the column, cycling through the supplied paint
 * array. Every row in a column gets the same paint.
 */
package com.melnoto.chart.jfree.bargenerator;

import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer3D;

public class CustomBarRenderer3D extends BarRenderer3D {
    private Paint[] colors;
    private double[] yValue;
    
    public CustomBarRenderer3D(){
        super();
    }
    
    public CustomBarRenderer3D(Paint[] colors, double[] yValue){
        super();
        this.colors = colors;
        this.yValue = yValue;
    }  


    /**
     * Wraps the column index with a modulo. With three colours, column 5 uses colors[2]. Colors
     * must come from the two-argument constructor.
     */
    public Paint getItemPaint(int row, int column) {
        return this.colors[column % this.colors.length];
    }
}
