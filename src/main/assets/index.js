// 知识地图页面（KMKnoMapDetailActivity 生成的 knomap.html）：点击热点时在点击处画一个圆作为按下效果，
// 画布按 .material-design canvas 的样式半透明地盖在页面左上角
function press(e) {
	if (!e) {
		return;
	}
	var c = document.createElement('canvas');
	c.width = document.body.scrollWidth;
	c.height = document.body.scrollHeight;
	document.body.appendChild(c);
	var g = c.getContext('2d');
	g.fillStyle = '#3F88C5';
	g.beginPath();
	g.arc(e.pageX, e.pageY, 30, 0, 2 * Math.PI);
	g.fill();
	setTimeout(function() {
		document.body.removeChild(c);
	}, 300);
}
