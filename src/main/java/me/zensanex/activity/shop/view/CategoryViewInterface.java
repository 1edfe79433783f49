/*
 * Implemented by category views that fill their inflated layout from a Category.
 */
package me.zensanex.activity.shop.view;

import me.zensanex.api.shop.Category;

@Deprecated
public interface CategoryViewInterface
{
	public void initWithCategory( Category category );
}
