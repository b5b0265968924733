// The spec picker of detail_selected.html and detail_selected2.html: javascript:specN.initdata(data) / specN.confirm(); bridge "wv".
// ProductSelectWindow hands in its info (stock in "inventory"), ProductSelectWindow2 its info.pro (stock in "stock").
var specN={list:[],cur:null,num:1,max:0,
	initdata:function(d){
		var s=d.spac_str,h='';
		if(typeof s=='string')s=JSON.parse(s);
		this.list=s||[];this.cur=null;
		this.num=parseInt(d.quantity)||1;
		this.max=parseInt(d.inventory||d.stock)||0;
		for(var i=0;i<this.list.length;i++)
			h+='<span class="s" id="s'+i+'" onclick="specN.pick('+i+')">'+this.list[i].name+'</span>';
		document.getElementById('sp').innerHTML=h?'规格：<br>'+h:'';
		this.show();
	},
	pick:function(i){
		for(var k=0;k<this.list.length;k++)document.getElementById('s'+k).className=k==i?'s on':'s';
		this.cur=this.list[i];
		this.max=parseInt(this.cur.stock)||0;
		if(this.max&&this.num>this.max)this.num=this.max;
		this.show();
		wv.showChange(''+this.cur.price,''+this.cur.stock);
	},
	add:function(k){
		var n=this.num+k;
		if(n<1||(this.max&&n>this.max))return;
		this.num=n;this.show();
	},
	show:function(){document.getElementById('n').innerHTML=this.num;},
	confirm:function(){
		if(this.list.length&&!this.cur){wv.showTost('请选择规格');return;}
		wv.doConfirm(JSON.stringify({butNum:this.num,info:this.cur?this.cur.name:'',id:this.cur?this.cur.id:0}));
	}
};
