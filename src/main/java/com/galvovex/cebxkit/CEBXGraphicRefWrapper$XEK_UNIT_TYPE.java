package com.galvovex.cebxkit;

/**
 * The page enumerator sends ordinal() to native code, so the position of each entry is its numeric
 * code. NONE is 0 and PAGEBLOCK is 2. Do not insert or reorder entries.
 */
public  enum CEBXGraphicRefWrapper$XEK_UNIT_TYPE{
	XEK_UNIT_TYPE_NONE,				//未定义类型
	XEK_UNIT_TYPE_TEMPLATEPAGE, 	        //IXEK_TemplatePage
	XEK_UNIT_TYPE_PAGEBLOCK,		        //IXEK_PageBlock
	XEK_UNIT_TYPE_GRAPHICREF,		        //IXEK_GraphicRef
	XEK_UNIT_TYPE_PIECESTYLE,		        //样式
	XEK_UNIT_TYPE_FORM,			            //IXEK_Form
	XEK_UNIT_TYPE_TIMELINE,			        //IXEK_Timeline
	XEK_UNIT_TYPE_COLORSPACE,		        //颜色空间
	XEK_UNIT_TYPE_DRAWPARAM,		        //绘图参数
	XEK_UNIT_TYPE_EFC,			            // EFC 描述单元
	XEK_UNIT_TYPE_FONT,			            //字体类型
	XEK_UNIT_TYPE_SCRIPT,  					//IXEK_Script
	XEK_UNIT_TYPE_FUNCTION,			        //函数
	XEK_UNIT_TYPE_TEXT,			            //文本
	XEK_UNIT_TYPE_PATH, 					// IXEK_Path
	XEK_UNIT_TYPE_IFC,			            // IXEK_IFC
	XEK_UNIT_TYPE_IMAGE, 					// 图像
	XEK_UNIT_TYPE_AUDIO,
	XEK_UNIT_TYPE_VIDEO,
	XEK_UNIT_TYPE_CGUS,			            //压缩图形单位存储
	XEK_UNIT_TYPE_SHADING,			        //渐变类图案
	XEK_UNIT_TYPE_AXIALSHD,
	XEK_UNIT_TYPE_RADIALSHD,
	XEK_UNIT_TYPE_TRISHD,
	XEK_UNIT_TYPE_PATTERN,			        //Pattern类图案
	XEK_UNIT_TYPE_CONTROL,			        //交互式控件
	XEK_UNIT_TYPE_TABLE,			        //表格
	XEK_UNIT_TYPE_MAXVALUE			
}
