/*
 * Parent row of an expandable list that shows a group name and an arrow whose angle shows whether
 * the group is open. setExpanded sets the arrow straight to 180 degrees when open and 0 when
 * closed, and onExpansionToggled plays a rotation animation.
 */
package br.com.ixrafen.vendas.adapter.viewholder;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixrafen.vendas.R;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

public class GrupoViewHolder extends ParentViewHolder {

	 private static final float INITIAL_POSITION = 0.0f;
     private static final float ROTATED_POSITION = 180f;
     private static final float PIVOT_VALUE = 0.5f;
     private static final long DEFAULT_ROTATE_DURATION_MS = 250;
     /**
      * View.setRotation needs Honeycomb (API 11), so below that the arrow keeps its default angle.
      */
     private static final boolean HONEYCOMB_AND_ABOVE =
         Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	public TextView nomeGrupo;
	public ImageView arrow;
	
	public GrupoViewHolder(View itemView) {
		super(itemView);
		
		nomeGrupo = (TextView) itemView.findViewById(R.id.rv_item_grupo_txt_nome);
		arrow = (ImageView) itemView.findViewById(R.id.rv_item_grupo_txt_image);
	}

	public void bind(String nome) {
        // Null or blank names are ignored, so a recycled holder keeps whatever text it showed
        // before.
        if (nome != null && nome.trim().length() > 0) {
        	nomeGrupo.setText(nome);
        }
     }
	
	
	@SuppressLint("NewApi")
    @Override
    public void setExpanded(boolean expanded){
        super.setExpanded(expanded);

        if (HONEYCOMB_AND_ABOVE) {
            if (expanded) {
                arrow.setRotation(ROTATED_POSITION);
            } else {
                arrow.setRotation(INITIAL_POSITION);
            }
        }
    }

	@Override
	public void onExpansionToggled(boolean expanded) {
		super.onExpansionToggled(expanded);

        if (HONEYCOMB_AND_ABOVE) {
            // The animation runs from 180 to 0 whichever way the group toggles, pivoting on the
            // arrow's center; setFillAfter keeps the final frame.
            RotateAnimation rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, PIVOT_VALUE,
                    RotateAnimation.RELATIVE_TO_SELF, PIVOT_VALUE);

            rotateAnimation.setDuration(DEFAULT_ROTATE_DURATION_MS);
            rotateAnimation.setFillAfter(true);
            arrow.startAnimation(rotateAnimation);
        }

	}
	
	
	
}
