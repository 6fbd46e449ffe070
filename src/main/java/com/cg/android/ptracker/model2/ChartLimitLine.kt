/*
 * Wraps an MPAndroidChart LimitLine; each setter passes color, width, label position, text size or
 * text color straight to the wrapped line. The four getters return fixed label positions, so a
 * position can be chosen through this class and then passed to setLabelPos.
 */
package com.cg.android.ptracker.model2

import com.github.mikephil.charting.components.LimitLine

class ChartLimitLine {

    var limitLine:LimitLine

    constructor(limitLine: LimitLine) {
        this.limitLine = limitLine
    }

    fun setLineColor(color:Int){
        limitLine.lineColor = color
    }
    fun setLineWidth(width:Float){
        limitLine.lineWidth = width
    }
    fun setLabelPos(pos: LimitLine.LimitLabelPosition){
        limitLine.labelPosition = pos
    }
    fun setTextSize(size:Float){
        limitLine.textSize = size
    }
    fun setTextColor(color:Int){
        limitLine.textColor = color
    }

    /**
     * Returns a constant and never reads the wrapped line's current position.
     */
    fun getLimitLinePosLeftBot():LimitLine.LimitLabelPosition{
        return LimitLine.LimitLabelPosition.LEFT_BOTTOM
    }

    fun getLimitLinePosRightBot():LimitLine.LimitLabelPosition{
        return LimitLine.LimitLabelPosition.RIGHT_BOTTOM
    }

    fun getLimitLinePosTopLeft():LimitLine.LimitLabelPosition{
        return LimitLine.LimitLabelPosition.LEFT_TOP
    }

    fun getLimitLinePosTopRight():LimitLine.LimitLabelPosition{
        return LimitLine.LimitLabelPosition.RIGHT_TOP
    }
}
