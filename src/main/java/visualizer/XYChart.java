/*
 * Wraps a JFreeChart XY line chart whose dataset is a series collection, with both axes fixed to
 * the range 0 to 100. createChart must run before any other method, because it sets every field
 * the other methods read. Series indices in the collection are the indices that setSeriesPaint
 * passes to the renderer.
 */
package visualizer;

import java.awt.Paint;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class XYChart {

    private ChartPanel chartpanel;
    private XYSeriesCollection dataset;
    private XYPlot xyplot;
    private JFreeChart chart;

    public void createChart()  {
        dataset = new XYSeriesCollection();
        chart = ChartFactory.createXYLineChart("Clocksync", "Zeit [sec]", "Position im Frame [sec]", dataset, PlotOrientation.VERTICAL, true, true, false);
        xyplot = chart.getXYPlot();
        chart.getXYPlot().getDomainAxis().setRange(0.0,100);
        chart.getXYPlot().getRangeAxis().setRange(0.0,100);
        System.out.println(chart);
        chartpanel = new ChartPanel(chart);
    }

    public ChartPanel getChartPanel() {
        return chartpanel;
    }

    public void addSeries(XYSeries s) {
        dataset.addSeries(s);
    }

    public int getSeriesCnt() {
        return dataset.getSeriesCount();
    }

    public void setSeriesPaint(int nr, Paint paint) {
        xyplot.getRenderer().setSeriesPaint(nr,paint);
    }

    // keeps all legend entries except the last 17 (the marker lines)
    public void removeLegend() {
        LegendItemCollection lic = new LegendItemCollection();
        // If the plot has 17 or fewer legend items, the loop does not run and the fixed legend is
        // empty.
        for(int i = 0 ; i < xyplot.getLegendItems().getItemCount()-17; i++) {
            lic.add(xyplot.getLegendItems().get(i));
        }
        // A fixed legend collection replaces the plot's automatic legend items from then on.
        xyplot.setFixedLegendItems(lic);
    }
}
