/*
 * Binds each Language item to a grid_item_status row: thumbnail and profile picture through
 * Fresco, user name, time since posting, and share and like counts. On every bind it attaches new
 * listeners that capture the current item and holder, so a recycled row acts on the item it now
 * shows. getFilter returns a NoOpFilter.
 */
package com.evvovik.statusaver.activity;

import com.evvovik.statusaver.R;

import helpers.TimeUtils;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

class TagStatusAdapter extends adapter.FilterableAdapter<entity.Language, TagStatusActivity.ViewHolder> {
        final TagStatusActivity activity;

        TagStatusAdapter(TagStatusActivity activity, java.util.ArrayList items) {
            super(items);
            this.activity = activity;
        }

        @Override
        public TagStatusActivity.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            return new TagStatusActivity.ViewHolder(android.view.LayoutInflater.from(activity).inflate(R.layout.grid_item_status, parent, false));
        }

        @Override
        public void onBindViewHolder(TagStatusActivity.ViewHolder holder, int position, final java.util.ArrayList<entity.Language> itemsList) {
            // The item is read at the holder's binding position, from the list the base class
            // passes in.
            final entity.Language model = itemsList.get(holder.getBindingAdapterPosition());
            // A new hierarchy is built on every bind, with a fitted thumbnail, centred placeholder
            // and failure images, and a 700 ms fade-in.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(activity.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .setFadeDuration(700)
                    .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .build();
            holder.thumbnail.setHierarchy(hierarchy);
            // ResizeOptions makes Fresco decode the thumbnail at about 200 by 300 pixels and the
            // profile picture at about 50 by 50, not at full size.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(android.net.Uri.parse(model.getThumbnail()))
                    .setResizeOptions(new ResizeOptions(200, 300))
                    .build();
            holder.thumbnail.setImageRequest(request);
            holder.profileImage.getHierarchy().setPlaceholderImage(R.drawable.ic_profile_placeholder);
            // The user image wins over the avatar. With neither, the placeholder is set as the
            // actual image, so a recycled row drops the previous picture.
            if (model.getUserImage() != null) {
                ImageRequest userImageRequest = ImageRequestBuilder.newBuilderWithSource(android.net.Uri.parse(model.getUserImage()))
                        .setResizeOptions(new ResizeOptions(50, 50))
                        .build();
                holder.profileImage.setImageRequest(userImageRequest);
            } else if (model.getUserAvatar() != null) {
                ImageRequest userAvatarRequest = ImageRequestBuilder.newBuilderWithSource(android.net.Uri.parse(model.getUserAvatar()))
                        .setResizeOptions(new ResizeOptions(50, 50))
                        .build();
                holder.profileImage.setImageRequest(userAvatarRequest);
            } else
                holder.profileImage.setActualImageResource(R.drawable.ic_profile_placeholder);
            holder.likeButton.setLiked(model.isLiked());
            holder.userName.setText(model.getUserName());
            // Parses a UTC timestamp with milliseconds and a literal Z, then shows it relative to
            // now through TimeUtils.
            java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            try {
                java.util.Date itemTime = simpleDateFormat.parse(model.getCreatedAt());
                java.util.Objects.requireNonNull(itemTime);
                holder.dateText.setText(TimeUtils.getTimeAgo(itemTime.getTime()));
            } catch (java.text.ParseException e) {
                e.printStackTrace();
                // A recycled row must not keep the previous item's time.
                holder.dateText.setText("");
            }
            // Counts go through formatCount, so 1500 shares show as 1.5k.
            holder.sharesCount.setText(activity.formatCount(model.getShareCount()));
            holder.likesCount.setText(activity.formatCount(model.getLikeCount()));
            // The profile picture, not the thumbnail, opens the author's profile through
            // ThumbClickListener.
            holder.profileImage.setOnClickListener(new ThumbClickListener(this, model));
            // This gets the whole list and the holder, so the viewer receives every loaded item
            // and the tapped position.
            holder.thumbnail.setOnClickListener(new FullViewClickListener(this, itemsList, holder));
            // Logged-out users get no overflow button, and its listener is set only when the
            // button is visible.
            if (session.UserSession.getUserId().isEmpty()) {
                holder.menuButton.setVisibility(android.view.View.GONE);
            } else {
                holder.menuButton.setVisibility(android.view.View.VISIBLE);
                holder.menuButton.setOnClickListener(new MoreMenuClickListener(this, model, holder));
            }
            holder.downloadLayout.setOnClickListener(new DownloadClickListener(this, model, holder));
            holder.likeButton.setOnLikeListener(new LikeButtonListener(this, model, holder));
            holder.shareLayout.setOnClickListener(new ShareLikeClickListener(this, model, holder));
        }

        @Override
        public android.widget.Filter getFilter() {
            return new NoOpFilter(this);
        }
    }
