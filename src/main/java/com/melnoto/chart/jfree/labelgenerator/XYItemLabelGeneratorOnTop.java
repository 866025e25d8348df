/*
 * Produces item labels for an XY chart that show a point's y value only when that value is
 * strictly above a fixed integer threshold.
 */
package com.melnoto.chart.jfree.labelgenerator;

import org.jfree.chart.labels.AbstractXYItemLabelGenerator;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.data.xy.XYDataset;

public class XYItemLabelGeneratorOnTop extends AbstractXYItemLabelGenerator implements XYItemLabelGenerator {

    private int threshold;

    public XYItemLabelGeneratorOnTop(int threshold){
        this.threshold = threshold;
    }

    /**
     * X is passed as the series index and Y as the item index to getY. Returning null leaves the
     * point unlabelled. With threshold 10, y 10.0 gets no label, while 10.5 gets "10.5". A null y
     * value also gets no label.
     */
    @Override
    public String generateLabel(XYDataset dataset, int X, int Y) {
        String result = null;
        Number value  = dataset.getY(X, Y);
        if(value != null){

            double v = value.doubleValue();
            if(v > this.threshold){
                result = value.toString();
            }
        }


        return result;
    }

}
